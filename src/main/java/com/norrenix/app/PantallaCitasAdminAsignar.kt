/*
 * Click callback that writes its captured Cita into the shared porAsignar state when invoked.
 */
package com.norrenix.app

import androidx.compose.runtime.MutableState

class PantallaCitasAdminAsignar(
    private val cita: Cita,
    private val porAsignar: MutableState<Cita?>
) : () -> Unit {
    override fun invoke() {
        porAsignar.value = cita
    }
}
