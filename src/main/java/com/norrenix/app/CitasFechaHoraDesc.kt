/*
 * Orders Cita items by fechaHora descending, passing b before a.
 */
package com.norrenix.app

class CitasFechaHoraDesc<T> : Comparator<Any> {
    override fun compare(
        a: Any,
        b: Any
    ): Int = compareValues((b as Cita).fechaHora, (a as Cita).fechaHora)
}
