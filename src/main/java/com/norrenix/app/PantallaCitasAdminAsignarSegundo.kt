/*
 * Behaves like PantallaCitasAdminAsignar: invoking it stores the captured Cita in porAsignar.
 */
package com.norrenix.app

import androidx.compose.runtime.MutableState

class PantallaCitasAdminAsignarSegundo(
    private val cita: Cita,
    private val porAsignar: MutableState<Cita?>
) : () -> Unit {
    override fun invoke() {
        porAsignar.value = cita
    }
}
