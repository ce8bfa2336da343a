package com.norrenix.app

import com.google.firebase.firestore.DocumentSnapshot
import kotlinx.coroutines.tasks.await

class Datos {
    /**
     * Lookup maps keyed by the same ids used as document ids.
     */
    private class Directorio(
        val nombres: Map<String, String>,
        val correos: Map<String, String>,
        val fotos: Map<String, String>
    )

    /**
     * Names and emails missing from the directory become "-", and "-" names still take part in the
     * sort. Estado is always "ACTIVO" here.
     */
    suspend fun proveedores(): List<Proveedor> {
        val datos = directorio()
        return db.collection("proveedor").get().await().documents.map { proveedor ->
            Proveedor(
                proveedor.id,
                datos.nombres[proveedor.id] ?: "-",
                datos.correos[proveedor.id] ?: "-",
                proveedor.getString("tarjeta_profesional"),
                proveedor.getString("especialidad"),
                "ACTIVO",
                datos.fotos[proveedor.id]
            )
        }.sortedBy { it.nombre }
    }

    suspend fun citasTodas(): List<Cita> {
        val datos = directorio()
        val servicios = db.collection("servicio").get().await().documents.associate {
            // A service with no name maps to "", so servicio is "" rather than null for it.
            it.id to (it.getString("nombre") ?: "")
        }
        val mascotas: Map<String, DocumentSnapshot> =
            db.collection("mascota").get().await().documents.associateBy { it.id }
        // Routes are indexed by the appointment they belong to
        val rutas: Map<String, DocumentSnapshot> =
            db.collection("ruta_desplazamiento").get().await().documents.associateBy {
                // Routes without id_cita all share the "" key. If several routes name the same
                // appointment, associateBy keeps the last one read, so each appointment gets at
                // most one route.
                it.getString("id_cita") ?: ""
            }
        return db.collection("cita").get().await().documents.map { cita ->
            val proveedorId = cita.getString("id_proveedor")
            // An appointment with no route leaves every route field null, rutaId included.
            val ruta = rutas[cita.id]
            val mascota = cita.getString("id_mascota")?.let { mascotas[it] }
            Cita(
                id = cita.id,
                fechaHorario = texto(cita.getTimestamp("fecha_hora")?.toDate()),
                estado = cita.getString("estado").orEmpty(),
                mascota = mascota?.getString("nombre"),
                mascotaFoto = mascota?.getString("foto"),
                servicio = cita.getString("id_servicio")?.let(servicios::get),
                proveedor = proveedorId?.let(datos.nombres::get),
                zonaCobertura = ruta?.getString("destino"),
                proveedorId = proveedorId,
                propietarioId = cita.getString("id_propietario"),
                servicioId = cita.getString("id_servicio"),
                propietario = cita.getString("id_propietario")?.let(datos.nombres::get),
                proveedorFoto = proveedorId?.let(datos.fotos::get),
                propietarioFoto = cita.getString("id_propietario")?.let(datos.fotos::get),
                lugarOrigen = ruta?.getString("origen"),
                latOrigen = ruta?.getDouble("lat_origen"),
                lngOrigen = ruta?.getDouble("lng_origen"),
                latDestino = ruta?.getDouble("lat"),
                lngDestino = ruta?.getDouble("lng"),
                distanciaKm = ruta?.getDouble("distancia_km"),
                rutaId = ruta?.id
            )
        }.sortedByDescending { it.fechaHorario }
    }

    suspend fun mascotasTodas(): List<MascotaAdmin> {
        val datos = directorio()
        return db.collection("mascota").get().await().documents.map { mascota ->
            val propietarioId = mascota.getString("id_propietario")
            MascotaAdmin(
                id = mascota.id,
                nombre = mascota.getString("nombre") ?: "-",
                especie = mascota.getString("especie"),
                raza = mascota.getString("raza"),
                fechaNacimiento = mascota.getString("fecha_nacimiento"),
                foto = mascota.getString("foto"),
                propietario = propietarioId?.let(datos.nombres::get) ?: "-",
                propietarioId = propietarioId,
                propietarioFoto = propietarioId?.let(datos.fotos::get)
            )
        }.sortedBy { it.nombre }
    }

}
