/*
 * Adapts a per-item content-type lambda to an index-based lookup into items.
 */
package com.norrenix.app

fun ItemContentType(
    items: List<Any>,
    contentType: (Any) -> Any?
): (Int) -> Any? = { i -> contentType(items[i]) }
