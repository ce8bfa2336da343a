/*
 * Sorts assigned Cita items latest first by comparing fechaHora with the arguments swapped.
 */
package com.norrenix.app

class CitasAsignadasFechaHoraDesc<T> : Comparator<Any> {
    override fun compare(
        a: Any,
        b: Any
    ): Int = compareValues((b as Cita).fechaHora, (a as Cita).fechaHora)
}
