/*
 * Immutable admin summary holding integer tallies, a map of per-status counts and a Double payment
 * total.
 */
package com.norrenix.app

/**
 * Data class equality compares every field, including the whole citasPorEstado map.
 */
data class ResumenAdmin(
    val citas: Int,
    val citasPorEstado: Map<String, Int>,
    val usuarios: Int,
    val proveedores: Int,
    val mascotas: Int,
    val servicios: Int,
    val planes: Int,
    val suscripciones: Int,
    val tratamientos: Int,
    val pagos: Int,
    val pagosCobrados: Double,
    val rutas: Int,
    val eventos: Int,
    val promociones: Int
)
