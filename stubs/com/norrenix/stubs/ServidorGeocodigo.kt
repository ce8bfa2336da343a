// Stand-in for the Nominatim geocoder that Geocodigo calls (its public host is not reachable here):
// a small HTTP server on this machine answering /search and /reverse in the jsonv2 fields Geocodigo
// reads, from its own places file lugares.json (road, number, neighbourhood, city, lat, lon).
// The README's start and the tests start it and point the setting `geocodigo.url` at it.
package com.norrenix.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.Normalizer
import org.json.JSONArray
import org.json.JSONObject

object ServidorGeocodigo {

    private val lugares: List<JSONObject> by lazy {
        val texto = ServidorGeocodigo::class.java.getResource("/lugares.json")!!.readText()
        JSONArray(texto).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
    }

    private fun palabras(texto: String): List<String> =
        Normalizer.normalize(texto.lowercase(), Normalizer.Form.NFD).replace(Regex("\\p{M}"), "")
            .split(Regex("[^a-z0-9]+")).filter { it.isNotEmpty() && it != "colombia" }

    private fun texto(l: JSONObject) = listOf("calle", "numero", "barrio", "ciudad").joinToString(", ") { l.getString(it) }

    /** Places whose words include every word of the query, in file order. */
    fun buscar(consulta: String): JSONArray {
        val buscadas = palabras(consulta)
        val hallado = lugares.firstOrNull { l -> buscadas.isNotEmpty() && palabras(texto(l)).containsAll(buscadas) }
        return JSONArray().apply {
            hallado?.let { put(JSONObject().put("lat", it.getDouble("lat").toString()).put("lon", it.getDouble("lon").toString()).put("display_name", texto(it))) }
        }
    }

    /** The nearest place to the point. */
    fun inverso(lat: Double, lon: Double): JSONObject {
        val l = lugares.minBy { (it.getDouble("lat") - lat).let { d -> d * d } + (it.getDouble("lon") - lon).let { d -> d * d } }
        val direccion = JSONObject().put("road", l.getString("calle")).put("house_number", l.getString("numero"))
            .put("neighbourhood", l.getString("barrio")).put("city", l.getString("ciudad"))
        return JSONObject().put("address", direccion).put("display_name", texto(l))
    }

    /** Starts the server on a free loopback port and returns its base address. */
    fun iniciar(): String {
        val servidor = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        servidor.createContext("/") { intercambio ->
            val parametros = (intercambio.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val (codigo, cuerpo) = when (intercambio.requestURI.path) {
                "/search" -> 200 to buscar(parametros["q"].orEmpty()).toString()
                "/reverse" -> {
                    val lat = parametros["lat"]?.toDoubleOrNull()
                    val lon = parametros["lon"]?.toDoubleOrNull()
                    if (lat == null || lon == null) 400 to "{}" else 200 to inverso(lat, lon).toString()
                }
                else -> 404 to "{}"
            }
            val bytes = cuerpo.toByteArray()
            intercambio.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            intercambio.sendResponseHeaders(codigo, bytes.size.toLong())
            intercambio.responseBody.use { it.write(bytes) }
        }
        servidor.start()
        return "http://127.0.0.1:${servidor.address.port}"
    }
}
