/*
 * Maps a list index to the content type that contentType gives for that item.
 */
package com.norrenix.app

class PantallaMascotasContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
