package com.norrenix.app

/**
 * Earliest fecha first; a null fecha compares as empty text, so it sorts first.
 */
class PromocionesFechaAsc<T> : Comparator<Any> {
    override fun compare(
        a: Any,
        b: Any
    ): Int = compareValues(((a as Promocion).fecha ?: ""), ((b as Promocion).fecha ?: ""))
}
