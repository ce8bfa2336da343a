package com.norrenix.app

/**
 * only id and nombre are required; the other fields may be null.
 */
data class Mascota(
    val id: String,
    val nombre: String,
    val especie: String?,
    val raza: String?,
    val fechaNacimiento: String?,
    // nombre del archivo de foto, null si la mascota no tiene foto.
    val foto: String? = null
)
