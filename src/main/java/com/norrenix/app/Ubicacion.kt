package com.norrenix.app

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

// Lectura simple de la ubicación del teléfono para el ponchado de entrada
// y salida. Marca "lat, lng" o null si no hay permiso o GPS.
object Ubicacion {

    /**
     * Either fine or coarse permission is enough, so a coarse-only grant still yields a position.
     */
    fun tienePermiso(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED

    // Ubicación como texto "lat, lng" con precisión fija y punto decimal, o null si no hay fix.
    @SuppressLint("MissingPermission")
    suspend fun obtenerTexto(context: Context): String? =
        obtener(context)?.let { (lat, lng) -> "%.6f, %.6f".format(Locale.ROOT, lat, lng) }

    // Distancia en kilómetros (una cifra decimal) entre dos coordenadas.
    fun distanciaKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val resultados = FloatArray(1)
        Location.distanceBetween(lat1, lng1, lat2, lng2, resultados)
        // Meters become km with one decimal: 12,345 m / 100 = 123.45, rounded to 123, / 10 = 12.3
        // km.
        return (resultados[0] / 100.0).let { kilometros -> Math.round(kilometros) / 10.0 }
    }

    // Devuelve (latitud, longitud) o null. Primero intenta la última posición
    // conocida (rápido); si no hay, espera la primera actualización de posición
    // hasta 15 segundos.
    @SuppressLint("MissingPermission")
    suspend fun obtener(context: Context): Pair<Double, Double>? {
        if (!tienePermiso(context)) return null
        val gestor = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            ?: return null

        // GPS is checked before network, and the first cached fix found wins.
        for (proveedor in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            try {
                val ultima = gestor.getLastKnownLocation(proveedor)
                if (ultima != null) return Pair(ultima.latitude, ultima.longitude)
            } catch (e: SecurityException) {
                // A provider that the granted permission doesn't cover (GPS with coarse only on
                // older Android) is skipped, and the next one is tried.
            }
        }

        return try {
            withTimeoutOrNull(15_000L) { suspendCancellableCoroutine { continuacion ->
                val escucha = object : LocationListener {
                    override fun onLocationChanged(location: Location) {
                        // Removing the shared listener stops both providers after the first fix;
                        // the isActive check keeps a later callback from resuming twice.
                        gestor.removeUpdates(this)
                        if (continuacion.isActive) {
                            continuacion.resume(Pair(location.latitude, location.longitude))
                        }
                    }

                    @Deprecated("Obligatorio en versiones anteriores")
                    override fun onStatusChanged(proveedor: String?, estado: Int, extras: Bundle?) { }
                    override fun onProviderEnabled(proveedor: String) { }
                    override fun onProviderDisabled(proveedor: String) { }
                }

                // Callbacks run on the main looper whatever thread the caller uses; GPS is left
                // out where the granted permission doesn't cover it.
                try {
                    gestor.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 0L, 0f, escucha, Looper.getMainLooper()
                    )
                } catch (e: SecurityException) { }
                gestor.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 0L, 0f, escucha, Looper.getMainLooper()
                )
                // A fix, the timeout or cancellation ends the wait; the last two remove the listener.
                continuacion.invokeOnCancellation { gestor.removeUpdates(escucha) }
            } }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    }
}
