/*
 * Click handler that stores its appointment in porCancelar, which cancelarCitaCitas later clears.
 */
package com.norrenix.app

import androidx.compose.runtime.MutableState

class PantallaCitasCancelar(
    private val cita: Cita,
    private val porCancelar: MutableState<Cita?>
) : () -> Unit {
    override fun invoke() {
        porCancelar.value = cita
    }
}
