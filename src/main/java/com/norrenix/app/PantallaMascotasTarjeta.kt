/*
 * Draws one pet as a row: photo, then a column with the name and a details line, then edit and
 * delete buttons. The column is given weight 1f, so it takes the width left between the photo and
 * the buttons. Editing passes the shared idEnEdicion and mostrarFormulario states to
 * PantallaMascotasEditar. Deleting launches PantallaMascotasBorrar in the given coroutine scope
 * with datos, recarga and error. Nothing here changes the states itself; all updates go through
 * those two handlers.
 */
package com.norrenix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds one pet plus the screen states it shares with the list; invoke must be called with a
 * ColumnScope, which becomes the receiver of the content.
 */
internal class PantallaMascotasTarjeta(
    private val mascota: Mascota,
    private val idEnEdicion: MutableState<String?>,
    private val mostrarFormulario: MutableState<Boolean>,
    private val alcance: CoroutineScope,
    private val datos: Datos,
    private val recarga: MutableState<Int>,
    private val error: MutableState<String?>
) {
    // Vista de cada tarjeta en la lista
    @Composable
    operator fun invoke(columna: ColumnScope) {
        columna.run {
            Row(
                modifier = Modifier.fillMaxWidth().padding(14.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                FotoMascota(foto = mascota.foto)
                Spacer(modifier = Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(mascota.nombre, fontWeight = FontWeight.SemiBold)
                    // The age part exists only when fechaNacimiento is non-null; textoEdad turns
                    // that value into the shown text.
                    val edad = mascota.fechaNacimiento?.let {
                        "Edad: ${textoEdad(nacimiento = it)}"
                    }
                    // Nulls are dropped first, then blank strings. For example, especie "Perro",
                    // raza "" and no birth date give just "Perro", while especie "Perro" and raza
                    // "Labrador" give "Perro - Labrador".
                    val detalle = listOfNotNull(
                        mascota.especie,
                        mascota.raza,
                        edad
                    ).filter { it.isNotBlank() }.joinToString(" - ")
                    // When every part is missing or blank, no details line is drawn at all.
                    if (detalle.isNotBlank()) Text(detalle, color = Gris, fontSize = 13.sp)
                }
                // Remembered so the same click handler object is kept across recompositions until
                // one of these keys changes.
                val onEditar = remember(idEnEdicion, mascota, mostrarFormulario) {
                    PantallaMascotasEditar(mascota, idEnEdicion, mostrarFormulario)
                }
                IconButton(onClick = onEditar, content = ComposableSingletonsPantallasKt.iconoEditar)
                // The handler starts the delete as a coroutine in alcance and returns at once,
                // without waiting for it to finish.
                val onBorrar = remember(alcance, datos, mascota) {
                    {
                        alcance.launch(block = PantallaMascotasBorrar(datos, mascota, recarga, error))
                        // This makes the lambda return Unit instead of the Job from launch, which
                        // matches the type of onClick.
                        Unit
                    }
                }
                IconButton(onClick = onBorrar, content = ComposableSingletonsPantallasKt.iconoEliminar)
            }
        }
    }
}
