/*
 * Holds one route entry pairing an identifier and a Cita with a textual estado.
 */
package com.norrenix.app

data class RutaAdmin(
    val id: String,
    val cita: Cita,
    val estado: String
)
