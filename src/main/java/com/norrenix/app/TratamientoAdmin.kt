/*
 * Holds one treatment record linking pet, owner and provider with clinical notes.
 */
package com.norrenix.app

/**
 * Only id is non-null; the photo fields and idProveedor default to null.
 */
data class TratamientoAdmin(
    val id: String,
    val fecha: String?,
    val mascota: String?,
    val fotoMascota: String? = null,
    val propietario: String?,
    val fotoPropietario: String? = null,
    val proveedor: String?,
    val idProveedor: String? = null,
    val fotoProveedor: String? = null,
    val diagnostico: String?,
    val tratamiento: String?,
    val recomendaciones: String?
)
