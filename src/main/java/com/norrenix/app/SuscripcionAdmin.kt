/*
 * Holds a subscription row; only id and estado are non-null.
 */
package com.norrenix.app

data class SuscripcionAdmin(
    val id: String,
    val propietario: String?,
    val fotoPropietario: String? = null,
    val plan: String?,
    val inicio: String?,
    val fin: String?,
    val estado: String
)
