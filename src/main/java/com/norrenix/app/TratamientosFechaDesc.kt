package com.norrenix.app

/**
 * Newest fecha first, because the arguments are swapped; non-TratamientoAdmin elements throw
 * ClassCastException.
 */
class TratamientosFechaDesc<T> : Comparator<Any> {
    override fun compare(
        a: Any,
        b: Any
    ): Int = compareValues((b as TratamientoAdmin).fecha, (a as TratamientoAdmin).fecha)
}
