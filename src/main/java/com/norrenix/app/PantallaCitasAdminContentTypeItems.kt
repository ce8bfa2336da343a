/*
 * Turns an item-based contentType function into an index-based one by applying it to items[index].
 */
package com.norrenix.app

class PantallaCitasAdminContentTypeItems(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
