/*
 * Saves a pet through Datos, passing the edited pet's id, or null when enEdicion is null, plus the
 * form fields unchanged. On success it clears the error, hides the form and raises the reload
 * counter; on any exception it stores the exception's message instead.
 */
package com.norrenix.app

import androidx.compose.runtime.MutableState

suspend fun mascotaGuardada(
    datos: Datos,
    uid: String,
    enEdicion: Mascota?,
    nombre: String?,
    especie: String?,
    raza: String?,
    nacimiento: String?,
    foto: String?,
    error: MutableState<String?>,
    mostrarFormulario: MutableState<Boolean>,
    recarga: MutableState<Int>
): Unit {
    try {
        datos.guardarMascota(
            uid = uid,
            id = enEdicion?.id,
            nombre = nombre,
            especie = especie,
            raza = raza,
            fechaNacimiento = nacimiento,
            foto = foto
        )
        // These steps run only if guardarMascota returns without throwing, so a failed save leaves
        // the form open.
        error.value = null
        mostrarFormulario.value = false
        recarga.value = recarga.value + 1
    } catch (e: Exception) {
        error.value = e.message
    }
}
