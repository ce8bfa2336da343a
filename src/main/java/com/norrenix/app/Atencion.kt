/*
 * Immutable atencion record: id and fecha are required; other fields are nullable.
 */
package com.norrenix.app

data class Atencion(
    val id: String,
    val fecha: String,
    val diagnostico: String?,
    val tratamiento: String?,
    val recomendaciones: String?,
    val mascota: String?,
    val fotoMascota: String? = null,
)
