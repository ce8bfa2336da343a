/*
 * Reschedules an appointment to the new date for the signed-in Firebase user, calling onHecho on
 * success and showing the exception message on failure.
 */
package com.norrenix.app

import androidx.compose.runtime.MutableState
import com.google.firebase.auth.FirebaseAuth
import java.util.Date

suspend fun reagendarGuardado(
    datos: Datos,
    cita: Cita,
    nueva: Date?,
    onHecho: () -> Unit,
    error: MutableState<String?>,
    guardando: MutableState<Boolean>,
) {
    try {
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: ""
        // nueva!! throws on a null date inside the try, so that case is reported through error and
        // onHecho is skipped.
        datos.reagendarCita(
            uid,
            cita.id,
            cita.idProveedor,
            nueva!!,
            cita.estado,
        )
        onHecho()
    } catch (e: Exception) {
        error.value = e.message
    }
    guardando.value = false
}
