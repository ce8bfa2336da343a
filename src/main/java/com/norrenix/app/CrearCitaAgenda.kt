/*
 * Creates an appointment from the chosen pet, service and date, plus an optional address and
 * coordinates. It closes on success or shows the error message, and then resets guardando in
 * either outcome.
 */
package com.norrenix.app

import androidx.compose.runtime.MutableState
import java.util.Calendar

suspend fun crearCitaAgenda(
    datos: Datos,
    uid: String,
    fecha: Calendar,
    onCerrar: () -> Unit,
    mascotaElegida: MutableState<Mascota?>,
    servicioElegido: MutableState<Servicio?>,
    direccion: MutableState<String>,
    gps: MutableState<Pair<Double, Double>?>,
    mensaje: MutableState<String?>,
    guardando: MutableState<Boolean>
) {
    try {
        // Both selections must be set beforehand, because a null one throws here and is caught
        // like any other failure.
        datos.crearCita(
            uid,
            mascotaElegida.value!!.id,
            servicioElegido.value!!.id,
            fecha.time,
            direccion.value.ifBlank { null },
            gps.value?.first,
            gps.value?.second
        )
        onCerrar()
    } catch (e: Exception) {
        mensaje.value = e.message
    }
    guardando.value = false
}
