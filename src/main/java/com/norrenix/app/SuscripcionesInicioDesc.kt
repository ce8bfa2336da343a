package com.norrenix.app

/**
 * Most recent inicio first, because the arguments are swapped; non-SuscripcionAdmin elements throw
 * ClassCastException.
 */
class SuscripcionesInicioDesc<T> : Comparator<Any> {
    override fun compare(
        a: Any,
        b: Any
    ): Int = compareValues((b as SuscripcionAdmin).inicio, (a as SuscripcionAdmin).inicio)
}
