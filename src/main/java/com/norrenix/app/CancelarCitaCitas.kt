/*
 * Cancels an appointment via datos and clears porCancelar whether or not the call fails. Success
 * bumps recarga, and failure stores the exception message in error.
 */
package com.norrenix.app

import androidx.compose.runtime.MutableState

suspend fun cancelarCitaCitas(
    datos: Datos,
    uid: String,
    cita: Cita,
    porCancelar: MutableState<Cita?>,
    recarga: MutableState<Int>,
    error: MutableState<String?>
) {
    try {
        datos.cancelarCita(uid, cita.id, null)
        porCancelar.value = null
        recarga.value++
    } catch (e: Exception) {
        error.value = e.message
        porCancelar.value = null
    }
}
