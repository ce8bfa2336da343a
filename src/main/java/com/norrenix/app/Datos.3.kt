package com.norrenix.app

import kotlinx.coroutines.tasks.await

/** Repositorio de datos: lee de Firestore. */
object Datos {

    /**
     * Plans without a name sort first under "".
     */
    suspend fun planes(): List<Plan> =
        db.collection("plan").get().await().documents
            .map { Plan(it.id, it.getString("nombre") ?: "", numero(it, "precio"), entero(it, "vigencia_dias"), it.getString("estado") ?: "") }
            .sortedBy { it.nombre }

    /** Servicios incluidos en un plan, con su nombre y cantidad (al menos 1). */
    suspend fun serviciosDePlan(idPlan: String): List<Pair<String, Int>> {
        val nombres = db.collection("servicio").get().await().documents.associate { it.id to (it.getString("nombre") ?: "") }
        val docs = db.collection("plan_servicio").whereEqualTo("id_plan", idPlan).get().await().documents
        // An unknown service id yields an empty name, and a missing or zero quantity becomes 1.
        return docs.map { (nombres[it.getString("id_servicio")] ?: "") to entero(it, "cantidad_incluida").coerceAtLeast(1) }
    }

    suspend fun citas(uid: String): List<Cita> {
        // Only this owner's pets are loaded, so a cita naming another owner's pet gets null name
        // and photo.
        val mascotas = db.collection("mascota").whereEqualTo("id_propietario", uid).get().await().documents.associateBy { it.id }
        val servicios = db.collection("servicio").get().await().documents.associate { it.id to (it.getString("nombre") ?: "") }
        // Read once and reused for both names and photos.
        val usuariosDocs = db.collection("usuario").get().await().documents
        // The name falls back to the email, then to "".
        val usuarios = usuariosDocs.associate { it.id to (it.getString("nombre") ?: it.getString("correo") ?: "") }
        val fotos = usuariosDocs.associate { it.id to it.getString("foto") }
        // Keyed by id_cita, so a cita with several routes keeps only the last one returned, and
        // routes lacking id_cita all share the "" key.
        val rutas = db.collection("ruta_desplazamiento").whereEqualTo("id_propietario", uid).get().await().documents.associateBy { it.getString("id_cita") ?: "" }
        return db.collection("cita").whereEqualTo("id_propietario", uid).get().await().documents.map { c ->
            val ruta = rutas[c.id]
            Cita(
                id = c.id,
                fecha = texto(c.getTimestamp("fecha_hora")?.toDate()),
                estado = c.getString("estado") ?: "",
                mascota = mascotas[c.getString("id_mascota")]?.getString("nombre"),
                fotoMascota = mascotas[c.getString("id_mascota")]?.getString("foto"),
                servicio = servicios[c.getString("id_servicio")],
                proveedor = usuarios[c.getString("id_proveedor")],
                idProveedor = c.getString("id_proveedor"),
                idPropietario = c.getString("id_propietario"),
                idServicio = c.getString("id_servicio"),
                fotoProveedor = fotos[c.getString("id_proveedor")],
                nombreAnfitrion = usuarios[c.getString("id_propietario")],
                origen = ruta?.getString("origen"),
                latOrigen = ruta?.getDouble("lat_origen"), lngOrigen = ruta?.getDouble("lng_origen"),
                lat = ruta?.getDouble("lat"), lng = ruta?.getDouble("lng"),
                distanciaKm = ruta?.getDouble("distancia_km"), idRuta = ruta?.id,
                destino = ruta?.getString("destino"),
            )
        }.sortedByDescending { it.fecha }
    }

}
