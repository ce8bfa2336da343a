/*
 * Builds the item lambda for a lazy list of Cita. For each index, it shows the appointment's pet,
 * date, service, owner, vet and state through FilaDato, followed by a row of two buttons. A choice
 * leaves this code only by writing the selected Cita into porAsignar or porTrazar.
 */
package com.norrenix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

// Contenido de cada cita en la lista: datos de la cita y acciones de asignar y trazar.
fun CitaItemContent(items: List<Cita>,porAsignar: MutableState<Cita?>,porTrazar: MutableState<Cita?>,): @Composable LazyItemScope.(Int) -> Unit {
    // it is the index passed in by the lazy list, and it must be within the bounds of items or
    // items[it] throws.
    return { it ->
        val cita = items[it]
        Column {
            // Null fields fall back to "-", and a null responsable shows "sin asignar", so every
            // line has text.
            FilaDato(
                cita.mascota ?: "-",
                fechaLegible(cita.fechaHora) + "  |  " + (cita.servicio ?: "-"),
                "Dueno: " + (cita.propietario ?: "-") + "  |  Veterinario: " + (cita.responsable ?: "sin asignar"),
                cita.estado,
                cita.fotoMascota,
            ) {
                // The trailing lambda has the same effect as the assign button: it sets porAsignar
                // to this appointment.
                porAsignar.value = cita
            }
            // SpaceEvenly spreads the two buttons across the full width.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
            ) {
                TextButton(onClick = { porAsignar.value = cita }, content = ComposableSingletonsPantallasKt.botonAsignar)
                TextButton(onClick = { porTrazar.value = cita }, content = ComposableSingletonsPantallasKt.botonTrazabilidadAdmin)
            }
        }
    }
}
