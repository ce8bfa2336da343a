// Stand-in support (stubs/): reads the initial-data file that the Firestore and Auth stand-ins load
// when they start. The file is named by the system property `datos` (README: "Datos iniciales").
package com.google.firebase

import java.io.File
import org.json.JSONArray
import org.json.JSONObject

internal object DatosIniciales {

    private fun json(): JSONObject =
        System.getProperty("datos")?.takeIf { it.isNotBlank() }?.let { JSONObject(File(it).readText()) } ?: JSONObject()

    /** Collections by name, documents by id, fields as plain values. */
    fun colecciones(): Map<String, Map<String, Map<String, Any?>>> {
        val raiz = json().optJSONObject("colecciones") ?: return emptyMap()
        return raiz.keys().asSequence().associateWith { c ->
            val docs = raiz.getJSONObject(c)
            docs.keys().asSequence().associateWith { id -> mapa(docs.getJSONObject(id)) }
        }
    }

    /** Accounts of the sign-in service, and (key "google") the device's Google account, if any. */
    fun cuentas(): List<Map<String, Any?>> {
        val lista = json().optJSONArray("cuentas") ?: JSONArray()
        return (0 until lista.length()).map { mapa(lista.getJSONObject(it)) }
    }

    fun cuentaGoogle(): Map<String, Any?>? = json().optJSONObject("google")?.let { mapa(it) }

    private fun mapa(o: JSONObject): Map<String, Any?> =
        o.keys().asSequence().associateWith { k -> o.get(k).takeUnless { it == JSONObject.NULL } }
}
