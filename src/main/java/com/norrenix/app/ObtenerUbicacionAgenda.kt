/*
 * Gets the device position and passes it, with a readable address or a coordinate-text fallback,
 * to aplicarUbicacion. Without a position it only sets an error message.
 */
package com.norrenix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import java.util.Locale

suspend fun obtenerUbicacionAgenda(
    contexto: Context,
    aplicarUbicacion: (Pair<Double, Double>, String) -> Unit,
    mensaje: MutableState<String?>
) {
    val punto = Ubicacion.obtener(contexto)
    if (punto == null) {
        mensaje.value = "No se pudo obtener la ubicación."
        return
    }
    // Sin direccion legible se usan las coordenadas, con punto decimal.
    val texto = Geocodigo.direccion(punto.first, punto.second) ?: "%.6f, %.6f".format(Locale.ROOT, punto.first, punto.second)
    aplicarUbicacion(punto, texto)
}
