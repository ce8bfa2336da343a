package com.norrenix.app

/**
 * Cheapest precio first; any element that is not a Plan throws ClassCastException.
 */
class PlanesPrecioAsc<T> : Comparator<Any> {
    override fun compare(
        a: Any,
        b: Any
    ): Int = compareValues((a as Plan).precio, (b as Plan).precio)
}
