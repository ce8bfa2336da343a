/*
 * Content-type function that returns null for every Seccion it receives.
 */
package com.norrenix.app

internal object PantallaMasOpcionesDefaultContentType : (Seccion) -> Any? {
    override fun invoke(item: Seccion): Any? = null
}
