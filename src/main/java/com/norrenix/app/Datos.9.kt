package com.norrenix.app

import kotlinx.coroutines.tasks.await

// Admin queries that load subscriptions, treatments and payments from Firestore and join
// them with the owners' and providers' names and photos and with the plan names.
object Datos {

    // Lookup tables keyed by user id.
    private class Directorio(
        val nombres: Map<String, String>,
        val correos: Map<String, String>,
        val fotos: Map<String, String>
    )

    /**
     * Owner falls back to "-" when the id is missing or has no directory entry, while photo and
     * plan stay null instead.
     */
    suspend fun suscripciones(): List<SuscripcionAdmin> {
        val directorio = directorio()
        /**
         * Plans are read once into an id-to-name map, and a plan without "nombre" maps to an empty
         * string rather than null.
         */
        val planes = getDb().collection("plan").get().await().documents
            .associate { documento -> documento.id to (documento.getString("nombre") ?: "") }
        return getDb().collection("suscripcion").get().await().documents.map { documento ->
            val idPropietario = documento.getString("id_propietario")
            SuscripcionAdmin(
                id = documento.id,
                propietario = idPropietario?.let { directorio.nombres[it] } ?: "-",
                foto = idPropietario?.let { directorio.fotos[it] },
                plan = documento.getString("id_plan")?.let { planes[it] },
                inicio = texto(documento.getTimestamp("fecha_inicio")?.toDate()),
                fin = texto(documento.getTimestamp("fecha_fin")?.toDate()),
                estado = documento.getString("estado") ?: "-"
            )
        }.sortedByDescending { it.inicio }
    }

    /**
     * Each call reads the whole cita, mascota and atencion collections and joins them in memory,
     * so no per-treatment reads are made.
     */
    suspend fun tratamientos(): List<TratamientoAdmin> {
        val directorio = directorio()
        val citas = getDb().collection("cita").get().await().documents.associateBy { it.id }
        val mascotas = getDb().collection("mascota").get().await().documents.associateBy { it.id }
        return getDb().collection("atencion").get().await().documents.map { documento ->
            val cita = documento.getString("id_cita")?.let(citas::get)
            // Pet and owner are reached only through the appointment, so if "id_cita" is missing
            // or unknown, all pet and owner fields stay null.
            val mascota = cita?.getString("id_mascota")?.let(mascotas::get)
            TratamientoAdmin(
                id = documento.id,
                fecha = texto(documento.getTimestamp("fecha_registro")?.toDate()),
                mascotaNombre = mascota?.getString("nombre"),
                mascotaFoto = mascota?.getString("foto"),
                propietarioNombre = cita?.getString("id_propietario")?.let { directorio.nombres[it] },
                propietarioFoto = cita?.getString("id_propietario")?.let { directorio.fotos[it] },
                proveedorNombre = documento.getString("id_proveedor")?.let { directorio.nombres[it] },
                proveedorUid = documento.getString("id_proveedor"),
                proveedorFoto = documento.getString("id_proveedor")?.let { directorio.fotos[it] },
                diagnostico = documento.getString("diagnostico"),
                tratamiento = documento.getString("tratamiento"),
                recomendaciones = documento.getString("recomendaciones")
            )
        }.sortedByDescending { it.fecha }
    }

    /**
     * Unlike suscripciones, an unknown owner here is left null rather than "-".
     */
    suspend fun pagos(): List<Pago> {
        val directorio = directorio()
        return getDb().collection("pago").get().await().documents.map { documento ->
            val propietario = documento.getString("id_propietario")
            Pago(
                id = documento.id,
                propietario = propietario?.let { directorio.nombres[it] },
                foto = propietario?.let { directorio.fotos[it] },
                monto = documento.numero("monto"),
                estado = documento.getString("estado") ?: "-",
                referencia = documento.getString("referencia_externa"),
                fecha = texto(documento.getTimestamp("fecha_pago")?.toDate())
            )
        }.sortedByDescending { it.fecha }
    }
}
