/*
 * Suspend action that deletes one pet through datos, then increments recarga so observers reload;
 * on any Exception it stores the message in error instead.
 */
package com.norrenix.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class PantallaMascotasBorrar(
    private val datos: Datos,
    private val mascota: Mascota,
    private val recarga: MutableState<Int>,
    private val error: MutableState<String?>
) : (suspend (CoroutineScope) -> Unit) {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            datos.eliminarMascota(mascota.id)
            recarga.value += 1
        } catch (e: Exception) {
            error.value = e.message
        }
    }
}
