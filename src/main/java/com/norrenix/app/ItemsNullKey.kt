/*
 * A function that returns null as the key for every item it receives.
 */
package com.norrenix.app

private object ItemsNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
