/*
 * Item key function that returns null for any item it is given.
 */
package com.norrenix.app

object PantallaMascotasNullKey : (Any?) -> Any? {
    override operator fun invoke(item: Any?): Any? {
        return null
    }
}
