/*
 * Immutable cita record: id, fechaHora and estado are required; every other field is nullable.
 * mascota, servicio, responsable and destino must be passed explicitly, while the rest default to
 * null and can be left out.
 */
package com.norrenix.app

data class Cita(
    val id: String,
    val fechaHora: String,
    val estado: String,
    val mascota: String?,
    val fotoMascota: String? = null,
    val servicio: String?,
    val responsable: String?,
    val destino: String?,
    val idProveedor: String? = null,
    val idPropietario: String? = null,
    val idServicio: String? = null,
    val propietario: String? = null,
    val fotoResponsable: String? = null,
    val fotoPropietario: String? = null,
    val idRuta: String? = null,
    val origen: String? = null,
    val latOrigen: Double? = null,
    val lngOrigen: Double? = null,
    val latDestino: Double? = null,
    val lngDestino: Double? = null,
    val distanciaKm: Double? = null,
)
