/*
 * Immutable provider record; the photo defaults to null, and card and specialty may be null.
 */
package com.norrenix.app

data class Proveedor(
    val id: String,
    val nombre: String,
    val correo: String,
    val tarjeta: String?,
    val especialidad: String?,
    val estado: String,
    val foto: String? = null
)
