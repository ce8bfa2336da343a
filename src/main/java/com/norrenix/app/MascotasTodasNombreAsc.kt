package com.norrenix.app

import java.util.Locale

/**
 * Case-insensitive nombre order with Locale.ROOT; only MascotaAdmin elements, anything else throws
 * ClassCastException.
 */
class MascotasTodasNombreAsc<T> : Comparator<Any> {
    override fun compare(
        a: Any,
        b: Any
    ): Int = compareValues(
        (a as MascotaAdmin).nombre.lowercase(Locale.ROOT),
        (b as MascotaAdmin).nombre.lowercase(Locale.ROOT)
    )
}
