/*
 * Click handler that stores its appointment in porTrazar so observers of that state react.
 */
package com.norrenix.app

import androidx.compose.runtime.MutableState

class PantallaCitasTrazar(
    private val cita: Cita,
    private val porTrazar: MutableState<Cita?>
) : () -> Unit {
    override fun invoke() {
        porTrazar.value = cita
    }
}
