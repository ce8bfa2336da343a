/*
 * Enters edit mode for one pet: stores its id in idEnEdicion, then opens the form.
 */
package com.norrenix.app

import androidx.compose.runtime.MutableState

class PantallaMascotasEditar(
    private val mascota: Mascota,
    private val idEnEdicion: MutableState<String?>,
    private val mostrarFormulario: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        idEnEdicion.value = mascota.id
        mostrarFormulario.value = true
    }
}
