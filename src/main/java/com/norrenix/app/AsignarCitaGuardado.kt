/*
 * Assigns the chosen provider and status to an appointment through Datos, calling onHecho only
 * when the save succeeds and putting any exception message in error.
 */
package com.norrenix.app

import androidx.compose.runtime.MutableState

suspend fun asignarCitaGuardado(
    datos: Datos,
    cita: Cita,
    uid: String,
    onHecho: () -> Unit,
    idProveedor: MutableState<String>,
    estado: MutableState<String>,
    error: MutableState<String?>,
    guardando: MutableState<Boolean>,
) {
    try {
        datos.asignarCita(
            cita.id,
            cita.idPropietario,
            idProveedor.value,
            estado.value,
            fechaDeTexto(cita.fechaHora),
            uid,
        )
        onHecho()
    } catch (e: Exception) {
        error.value = e.message
    }
    // Runs after success and after failure, so the saving flag is always turned off.
    guardando.value = false
}
