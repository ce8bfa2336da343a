/*
 * A content-type function that returns null for any item.
 */
package com.norrenix.app

class DefaultContentType : (Any?) -> Nothing? {
    override operator fun invoke(it: Any?): Nothing? = null
}
