/*
 * Sorts Atencion items newest first by swapping the arguments on fecha.
 */
package com.norrenix.app

class AtencionesFechaDesc<T> : Comparator<Any> {
    override fun compare(
        a: Any,
        b: Any
    ): Int = compareValues((b as Atencion).fecha, (a as Atencion).fecha)
}
