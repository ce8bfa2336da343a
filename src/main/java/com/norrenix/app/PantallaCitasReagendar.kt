/*
 * Click handler that stores its appointment in porReagendar so observers of that state react.
 */
package com.norrenix.app

import androidx.compose.runtime.MutableState

class PantallaCitasReagendar(
    private val cita: Cita,
    private val porReagendar: MutableState<Cita?>
) : () -> Unit {
    override fun invoke() {
        porReagendar.value = cita
    }
}
