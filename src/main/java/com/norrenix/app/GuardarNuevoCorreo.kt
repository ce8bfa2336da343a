/*
 * Asks datos to change the account email for uid, then reports the outcome through the shared
 * states: a notice and an input reset on success, or a Spanish message picked by matching the
 * exception text on failure.
 */
package com.norrenix.app

import androidx.compose.runtime.MutableState

internal suspend fun guardarNuevoCorreo(datos: Datos, uid: String, nuevoCorreo: MutableState<String>, avisoCorreo: MutableState<String?>, correo: MutableState<String?>, errorCorreo: MutableState<String?>, guardando: MutableState<Boolean>,) {
    try{
        datos.cambiarCorreo(uid, nuevoCorreo.value.trim())
        avisoCorreo.value = "Te enviamos un correo a ${nuevoCorreo.value.trim()} para confirmar el cambio. Abre ese enlace y quedara aplicado."
        // Resets the input to the current email, or to empty text when correo is null.
        nuevoCorreo.value = correo.value ?: ""
    } catch (e: Exception) {
            // The checks run in order, so the first match wins; unmatched errors pass the raw
            // message through, which may be null.
            errorCorreo.value = when {
            e.message?.contains("recent", ignoreCase = true) == true -> 
                "Por seguridad, cierra sesion y vuelve a entrar antes de cambiarlo."
            e.message?.contains("already in use", ignoreCase = true) == true -> 
                "Ese correo ya tiene una cuenta."
            e.message?.contains("badly formatted", ignoreCase = true) == true -> 
                "El correo no es valido."
            e.message?.contains("not allowed", ignoreCase = true) == true -> 
                "Firebase no permitio el cambio. Intenta de nuevo."
            else -> e.message
        }
    }
    // Runs after success and after any caught Exception, so the saving flag clears in both cases.
    guardando.value = false
}
