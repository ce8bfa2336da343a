/*
 * Holds one user's fields; documento and foto may be null, and foto defaults to null.
 */
package com.norrenix.app

data class UsuarioAdmin(
    val id: String,
    val nombre: String,
    val correo: String,
    val documento: String?,
    val tipo: String,
    val estado: String,
    val foto: String? = null
)
