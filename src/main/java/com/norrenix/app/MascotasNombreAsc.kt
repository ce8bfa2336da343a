package com.norrenix.app

import java.util.Locale

/**
 * Alphabetical by nombre, case-insensitive; Locale.ROOT keeps the order independent of device
 * language.
 */
class MascotasNombreAsc<T> : Comparator<Any> {
    override fun compare(
        a: Any,
        b: Any
    ): Int = compareValues(
        (a as Mascota).nombre.lowercase(Locale.ROOT),
        (b as Mascota).nombre.lowercase(Locale.ROOT)
    )
}
