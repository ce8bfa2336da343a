/*
 * Describes a service with its base price and its duration in minutes.
 */
package com.norrenix.app

data class Servicio(val id: String, val nombre: String, val precioBase: Double, val duracionMinutos: Int)
