package com.norrenix.app

import com.google.firebase.Timestamp
import java.util.Date
import kotlinx.coroutines.tasks.await

object Datos {

    // Citas asignadas al proveedor, de la más reciente a la más antigua.
    suspend fun citasAsignadas(uid: String): List<Cita> {
        val servicios = db.collection("servicio").get().await().documents.associate { it.id to (it.getString("nombre") ?: "") }
        val usuariosDocs = db.collection("usuario").get().await().documents
        // A user without nombre is shown by correo, and by an empty string if both are missing.
        val usuarios = usuariosDocs.associate { it.id to (it.getString("nombre") ?: it.getString("correo") ?: "") }
        val fotosDe = usuariosDocs.associate { it.id to it.getString("foto") }
        val mascotas = db.collection("mascota").get().await().documents.associateBy { it.id }

        // índice de rutas por id de cita: si una cita no tiene ruta, sus datos de ruta quedan nulos.
        val rutas = db.collection("ruta_desplazamiento").get().await().documents
            .associateBy { it.getString("id_cita") ?: "" }

        // The sort compares the formatted fecha strings, so the order follows their text.
        // Appointments without fecha_hora get whatever texto returns for null.
        return db.collection("cita").whereEqualTo("id_proveedor", uid).get().await().documents.map { c ->
            val idProv = c.getString("id_proveedor")
            // If several routes share one id_cita, associateBy keeps the last document read, and
            // routes without id_cita all fall under the empty key.
            val ruta = rutas[c.id]
            Cita(
                id = c.id,
                fecha = texto(c.getTimestamp("fecha_hora")?.toDate()),
                estado = c.getString("estado") ?: "",
                mascota = mascotas[c.getString("id_mascota")]?.getString("nombre"),
                fotoMascota = mascotas[c.getString("id_mascota")]?.getString("foto"),
                servicio = servicios[c.getString("id_servicio")],
                proveedor = idProv?.let { usuarios[it] },
                distancia = ruta?.getString("destino"),
                idProveedor = idProv,
                idCliente = c.getString("id_propietario"),
                idServicio = c.getString("id_servicio"),
                vinculada = usuarios[c.getString("id_propietario")],
                fotoProveedor = fotosDe[c.getString("id_propietario")],
                idRuta = ruta?.id,
                origenRuta = ruta?.getString("origen"),
                latProveedor = ruta?.getDouble("lat_origen"),
                lngProveedor = ruta?.getDouble("lng_origen"),
                latDestino = ruta?.getDouble("lat"),
                lngDestino = ruta?.getDouble("lng"),
                kmRuta = ruta?.getDouble("distancia_km")
            )
        }.sortedByDescending { it.fecha }
    }

    // Registra el origen de la ruta y la distancia calculada.
    // Si se dan las coordenadas del destino, también se actualizan.
    suspend fun marcarOrigenRuta(
        idRuta: String,
        origen: String,
        lat: Double,
        lng: Double,
        distanciaKm: Double,
        latDestino: Double? = null,
        lngDestino: Double? = null
    ) {
        val cambios = mutableMapOf<String, Any?>(
            "origen" to origen,
            "lat_origen" to lat,
            "lng_origen" to lng,
            "distancia_km" to distanciaKm,
            "origen_en" to Timestamp(Date())
        )
        // The destination changes only when both coordinates are given; one alone is ignored.
        if (latDestino != null && lngDestino != null) {
            cambios["lat"] = latDestino
            cambios["lng"] = lngDestino
        }
        // Firestore update fails if the route document does not exist, and await rethrows that
        // failure.
        db.collection("ruta_desplazamiento").document(idRuta).update(cambios).await()
    }
}
