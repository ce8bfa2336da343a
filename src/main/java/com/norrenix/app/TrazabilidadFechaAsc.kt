package com.norrenix.app

/**
 * Oldest event first, so the appointment's history reads in chronological order.
 */
class TrazabilidadFechaAsc<T> : Comparator<Any> {
    override fun compare(
        a: Any,
        b: Any
    ): Int = compareValues((a as EventoCita).fecha, (b as EventoCita).fecha)
}
