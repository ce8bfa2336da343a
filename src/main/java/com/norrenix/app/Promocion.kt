/*
 * Immutable promotion record; every field except id and name may be null.
 */
package com.norrenix.app

data class Promocion(
    val id: String,
    val nombre: String,
    val descuento: String?,
    val texto: String?,
    val fecha: String?,
    val horaInicio: String?,
    val horaFin: String?,
    val imagen: String?
)
