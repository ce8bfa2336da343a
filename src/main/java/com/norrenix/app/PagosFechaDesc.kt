package com.norrenix.app

/**
 * Newest payment first, because the arguments are swapped; non-Pago elements throw
 * ClassCastException.
 */
class PagosFechaDesc<T> : Comparator<Any> {
    override fun compare(
        a: Any,
        b: Any
    ): Int = compareValues((b as Pago).fecha, (a as Pago).fecha)
}
