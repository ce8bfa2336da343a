/*
 * Stateless function that ignores its argument and always returns null.
 */
package com.norrenix.app

object PantallaCitasAdminDefaultType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
