/*
 * Stores the taken photo for the user through Datos, then passes the same value to onListo;
 * failures set error, and guardando is cleared afterwards.
 */
package com.norrenix.app

import androidx.compose.runtime.MutableState

suspend fun fotoSeguridadGuardada(
    datos: Datos,
    uid: String,
    tomada: String,
    onListo: (String) -> Unit,
    error: MutableState<String?>,
    guardando: MutableState<Boolean>,
) {
    try {
        datos.guardarFotoUsuario(uid, tomada)
        onListo(tomada)
    } catch (e: Exception) {
        error.value = e.message
    }
    guardando.value = false
}
