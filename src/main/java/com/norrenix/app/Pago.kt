/*
 * Immutable payment record; the owner photo defaults to null when omitted.
 */
package com.norrenix.app

data class Pago(
    val id: String,
    val propietario: String?,
    val fotoPropietario: String? = null,
    val monto: Double,
    val estado: String,
    val referencia: String?,
    val fecha: String?
)
