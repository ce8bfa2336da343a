package com.norrenix.app

import java.util.Locale

/**
 * Case-insensitive nombre order with Locale.ROOT, so results do not depend on device language.
 */
class ServiciosNombreAsc<T> : Comparator<Any> {
    override fun compare(
        a: Any,
        b: Any
    ): Int = compareValues(
        (a as Servicio).nombre.lowercase(Locale.ROOT),
        (b as Servicio).nombre.lowercase(Locale.ROOT)
    )
}
