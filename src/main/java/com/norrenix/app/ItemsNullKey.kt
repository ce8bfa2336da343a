package com.norrenix.app

/**
 * Key function that ignores its item and always returns null.
 */
private object ItemsNullKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
