/*
 * Releases the location map view when the effect is disposed: it pauses and then destroys the view
 * in slot 0, and does nothing when that slot is null.
 */
package com.norrenix.app

import androidx.compose.runtime.DisposableEffectResult
import com.google.android.gms.maps.MapView

class MapaUbicacionDisposable(private val vistaMapa: Array<MapView?>) : DisposableEffectResult {

    override fun dispose() {
        vistaMapa[0]?.let { vista ->
            vista.onPause()
            vista.onDestroy()
        }
    }
}
