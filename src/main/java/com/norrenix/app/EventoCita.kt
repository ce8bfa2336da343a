package com.norrenix.app

/** Evento de trazabilidad de una cita. */
data class EventoCita(
    val estado: String,
    val fecha: String,
    val responsable: String?,
    val nota: String? = null,
)
