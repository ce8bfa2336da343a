/*
 * Adapts a per-Seccion key function to an index lookup over items.
 */
package com.norrenix.app

internal class PantallaMasOpcionesKeyAt(
    private val key: (Seccion) -> Any,
    private val items: List<Seccion>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
