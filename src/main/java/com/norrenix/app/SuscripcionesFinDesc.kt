package com.norrenix.app

/**
 * Latest fechaFin first; a null fechaFin compares as empty text, so it sorts last.
 */
class SuscripcionesFinDesc<T> : Comparator<Any> {
    override fun compare(
        a: Any,
        b: Any
    ): Int = compareValues(
        (b as Suscripcion).fechaFin ?: "",
        (a as Suscripcion).fechaFin ?: ""
    )
}
