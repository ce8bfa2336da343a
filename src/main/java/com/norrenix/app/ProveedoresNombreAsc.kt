package com.norrenix.app

import java.util.Locale

/**
 * Case-insensitive nombre order with Locale.ROOT, so results do not depend on device language.
 */
class ProveedoresNombreAsc<T> : Comparator<Any> {
    override fun compare(
        a: Any,
        b: Any
    ): Int = compareValues(
        (a as Proveedor).nombre.lowercase(Locale.ROOT),
        (b as Proveedor).nombre.lowercase(Locale.ROOT)
    )
}
