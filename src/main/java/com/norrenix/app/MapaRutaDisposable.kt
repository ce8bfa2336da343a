/*
 * Releases the route map view when the Compose effect is disposed, pausing and then destroying the
 * view in slot 0 if one is stored there.
 */
package com.norrenix.app

import androidx.compose.runtime.DisposableEffectResult
import com.google.android.gms.maps.MapView

class MapaRutaDisposable(private val vistaMapa: Array<MapView?>) : DisposableEffectResult {

    override fun dispose() {
        vistaMapa[0]?.let { vista ->
            vista.onPause()
            vista.onDestroy()
        }
    }
}
