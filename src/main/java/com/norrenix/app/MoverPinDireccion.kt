/*
 * Looks up the address for the pin's new point and stores it; a null lookup keeps the previous
 * address.
 */
package com.norrenix.app

import androidx.compose.runtime.MutableState

suspend fun moverPinDireccion(
    punto: Pair<Double, Double>,
    direccion: MutableState<String>,
    buscando: MutableState<Boolean>,
) {
    direccion.value = Geocodigo.direccion(punto.first, punto.second) ?: direccion.value
    buscando.value = false
}
