/*
 * Looks up addresses through an HTTP geocoding service, using one shared OkHttp client with
 * 15-second connect and read timeouts. The base URL is read again on every call. direccion turns
 * coordinates into a short comma-joined address. buscar turns free text into the first matching
 * latitude/longitude pair. Both run on the IO dispatcher and return null instead of throwing.
 */
package com.norrenix.app

import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

// convierte coordenadas lat/lng a una direccion legible y una direccion
// escrita a coordenadas, usando Nominatim de OpenStreetMap.
object Geocodigo {

    private val cliente = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    // direccion base del geocodificador; el ajuste geocodigo.url la cambia.
    private val base: String
        get() = System.getProperty("geocodigo.url") ?: "https://nominatim.openstreetmap.org"

    // se ejecuta en Dispatchers.IO. Devuelve null ante cualquier fallo
    // (sin red, servicio caido, etc.) en vez de lanzar.
    suspend fun direccion(lat: Double, lng: Double): String? = withContext(Dispatchers.IO) {
        // The coordinates go into the URL through Double's default string form, so 4.6 is sent as
        // "4.6".
        val peticion = Request.Builder()
            .url("$base/reverse?format=jsonv2&zoom=18&addressdetails=1&accept-language=es&lat=$lat&lon=$lng")
            .header("User-Agent", "NORRENIX/1.0 (proyecto academico)")
            .build()
        return@withContext try {
            // use closes the response even when the block returns early.
            cliente.newCall(peticion).execute().use { respuesta ->
                if (!respuesta.isSuccessful) return@use null
                // A missing body becomes an empty string, which JSONObject rejects by throwing;
                // the catch below then yields null.
                val json = JSONObject(respuesta.body?.string().orEmpty())
                val direccion = json.optJSONObject("address")
                val calle = direccion?.optString("road").orEmpty()
                    .takeIf { it.isNotBlank() }
                val numero = direccion?.optString("house_number").orEmpty()
                    .takeIf { it.isNotBlank() }
                // A neighbourhood wins over a suburb, and blank fields count as absent, just as
                // for city, town and municipality.
                val zona = (direccion?.optString("neighbourhood").orEmpty()
                    .takeIf { it.isNotBlank() }
                    ?: direccion?.optString("suburb").orEmpty().takeIf { it.isNotBlank() })
                val ciudad = (direccion?.optString("city").orEmpty().takeIf { it.isNotBlank() }
                    ?: direccion?.optString("town").orEmpty().takeIf { it.isNotBlank() }
                    ?: direccion?.optString("municipality").orEmpty().takeIf { it.isNotBlank() })
                // For example, road "Calle 10", house number "5", no zone and city "Bogotá" give
                // "Calle 10, 5, Bogotá".
                val partes = listOfNotNull(calle, numero, zona, ciudad)
                // When no part is found, display_name is used, and a blank one gives null.
                if (partes.isNotEmpty()) partes.joinToString(", ")
                else json.optString("display_name").takeIf { it.isNotBlank() }
            }
        } catch (_: Exception) {
            null
        }
    }

    suspend fun buscar(direccion: String): Pair<Double, Double>? = withContext(Dispatchers.IO) {
        val consulta = direccion.trim()
        // Blank input returns null without any network call.
        if (consulta.isBlank()) return@withContext null
        try {
            // se le agrega ", Colombia" a la consulta
            val q = URLEncoder.encode("$consulta, Colombia", "UTF-8")
            val peticion = Request.Builder()
                .url("$base/search?format=jsonv2&limit=1&accept-language=es&q=$q")
                .header("User-Agent", "NORRENIX/1.0 (proyecto academico)")
                .build()
            cliente.newCall(peticion).execute().use { respuesta ->
                if (!respuesta.isSuccessful) return@withContext null
                val json = JSONArray(respuesta.body?.string().orEmpty())
                if (json.length() == 0) return@withContext null
                val primero = json.getJSONObject(0)
                // The service gives lat and lon as strings; a value that won't parse gives null.
                val lat = primero.optString("lat").toDoubleOrNull() ?: return@withContext null
                val lng = primero.optString("lon").toDoubleOrNull() ?: return@withContext null
                // The pair is ordered latitude first, then longitude.
                lat to lng
            }
        } catch (_: Exception) {
            null
        }
    }
}
