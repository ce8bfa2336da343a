/*
 * Maps a list index to the key that key computes for that item.
 */
package com.norrenix.app

class PantallaMascotasKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
