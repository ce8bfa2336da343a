/*
 * Click handler that stores its appointment in porVerRuta so observers of that state react.
 */
package com.norrenix.app

import androidx.compose.runtime.MutableState

class PantallaCitasVerRuta(
    private val cita: Cita,
    private val porVerRuta: MutableState<Cita?>
) : () -> Unit {
    override fun invoke() {
        porVerRuta.value = cita
    }
}
