/*
 * Callback that, when invoked, writes its captured Cita into porTrazar and replaces any earlier
 * value.
 */
package com.norrenix.app

import androidx.compose.runtime.MutableState

class PantallaCitasAdminTrazar(
    private val cita: Cita,
    private val porTrazar: MutableState<Cita?>
) : () -> Unit {
    override fun invoke() {
        porTrazar.value = cita
    }
}
