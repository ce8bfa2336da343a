/*
 * Hands a plain copy of the form values to alGuardar and closes the form through onCerrar only on
 * success; otherwise the exception message goes to error, and guardando is cleared either way.
 */
package com.norrenix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

suspend fun formularioGuardado(
    alGuardar: suspend (Map<String, String>) -> Unit,
    valores: SnapshotStateMap<String, String>,
    onCerrar: () -> Unit,
    error: MutableState<String?>,
    guardando: MutableState<Boolean>,
) {
    try {
        alGuardar(valores.toMap())
        onCerrar()
    } catch (e: Exception) {
        error.value = e.message
    }
    guardando.value = false
}
