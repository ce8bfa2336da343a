/*
 * Adapts a per-Seccion content-type function to an index lookup over items.
 */
package com.norrenix.app

internal class PantallaMasOpcionesContentTypeAt(
    private val contentType: (Seccion) -> Any?,
    private val items: List<Seccion>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
