/*
 * Draws one entry of a lazy list of Cita items as a TarjetaCita card followed by a row of text
 * buttons. Each button's handler only writes the entry's Cita into one of the four MutableState
 * holders it was given, so whichever code owns those states reacts to the change. Which buttons
 * appear depends on esProveedor, on cita.idRuta and on cita.estado.
 */
package com.norrenix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

class PantallaCitasItemContent(
    private val items: List<Cita>,
    private val esProveedor: Boolean,
    private val porTrazar: MutableState<Cita?>,
    private val porVerRuta: MutableState<Cita?>,
    private val porReagendar: MutableState<Cita?>,
    private val porCancelar: MutableState<Cita?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, it: Int) {
        // The lazy list supplies the index it; an index outside items makes this lookup throw.
        val cita = items[it]

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TarjetaCita(cita = cita, esProveedor = esProveedor)

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Keying remember on cita keeps one handler across recompositions and builds a new
                // one only when this entry's Cita changes.
                val onTrazar = remember(cita) {
                    PantallaCitasTrazar(cita, porTrazar)
                }
                TextButton(onClick = onTrazar, content = ComposableSingletonsPantallasKt.botonTrazabilidad)
                if (cita.idRuta != null) {
                    val onVerRuta = remember(cita) {
                        PantallaCitasVerRuta(cita, porVerRuta)
                    }
                    TextButton(onClick = onVerRuta, content = ComposableSingletonsPantallasKt.botonVerRuta)
                }
                // The Reagendar and Cancelar buttons appear only for non-providers and only while
                // estado is neither "FINALIZADA" nor "CANCELADA". For example, a provider viewing
                // a Cita with an idRuta sees only the trazar and ver-ruta buttons.
                if (!esProveedor && cita.estado != "FINALIZADA" && cita.estado != "CANCELADA") {
                    val onReagendar = remember(cita) {
                        PantallaCitasReagendar(cita, porReagendar)
                    }
                    TextButton(onClick = onReagendar, content = ComposableSingletonsPantallasKt.botonReagendar)
                    val onCancelar = remember(cita) {
                        PantallaCitasCancelar(cita, porCancelar)
                    }
                    TextButton(onClick = onCancelar, content = ComposableSingletonsPantallasKt.botonCancelarCita)
                }
            }
        }
    }
}
