package com.norrenix.app

// mascota junto con los datos de su propietario.
data class MascotaAdmin(
    val id: String,
    val nombre: String,
    val especie: String?,
    val raza: String?,
    val fechaNacimiento: String?,
    // nombre del archivo de foto, null si la mascota no tiene foto.
    val foto: String?,
    // nombre del propietario
    val propietario: String?,
    // id del propietario
    val idPropietario: String? = null,
    // foto del propietario, null si no tiene
    val fotoPropietario: String? = null
)
