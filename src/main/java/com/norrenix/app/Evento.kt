package com.norrenix.app

/**
 * fecha and the hours are optional text; comparators treat a null fecha as empty.
 */
data class Evento(
    val id: String,
    val nombre: String,
    val fecha: String?,
    val horaInicio: String?,
    val horaFin: String?,
    val texto: String?,
    val imagen: String?
)
