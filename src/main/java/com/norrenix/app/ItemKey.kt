/*
 * Adapts a per-item key lambda to an index-based lookup into items.
 */
package com.norrenix.app

fun ItemKey(
    items: List<Any>,
    key: (Any) -> Any?
): (Int) -> Any? = { index -> key(items[index]) }
