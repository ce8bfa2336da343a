/*
 * Reports where a marker was dropped to moverPin as a latitude and longitude pair; the start of a
 * drag and the moves during it are ignored.
 */
package com.norrenix.app

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

class MapaUbicacionArrastre(
    private val moverPin: (Pair<Double, Double>) -> Unit,
) : GoogleMap.OnMarkerDragListener {

    override fun onMarkerDragStart(punto: Marker) {}

    override fun onMarkerDrag(punto: Marker) {}

    override fun onMarkerDragEnd(punto: Marker) {
        moverPin(Pair(punto.position.latitude, punto.position.longitude))
    }
}
