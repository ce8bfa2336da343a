package com.norrenix.app

import kotlinx.coroutines.tasks.await

object Datos {

    // Nombres, correos y fotos de los usuarios, indexados por id.
    private class Directorio(
        val nombres: Map<String, String>, val correos: Map<String, String>, val fotos: Map<String, String>
    )

    // ---------- Historial de cambios de la cita (trazabilidad) ----------
    suspend fun trazabilidad(uid: String, idCita: String): List<EventoCita> {
        /**
         * Reads the whole usuario collection on every call.
         */
        val db = getDb()
        // Directorio de usuarios para resolver el nombre del responsable de cada evento.
        val usuarios = db.collection("usuario").get().await().documents
            .associate { it.id to (it.getString("nombre") ?: it.getString("correo") ?: "") }

        // Se consulta por propietario y el filtro por cita se hace del lado del cliente.
        val docs = db.collection("trazabilidad_cita")
            .whereEqualTo("id_propietario", uid).get().await().documents
        /**
         * Sorting happens on the formatted text from texto(), not the timestamp, so the order is
         * only chronological if that text format sorts the same way.
         */
        return docs.filter { it.getString("id_cita") == idCita }
            .map { d ->
                EventoCita(
                    estadoNuevo = d.getString("estado_nuevo") ?: "",
                    fecha = texto(d.getTimestamp("fecha_evento")?.toDate()),
                    responsable = d.getString("id_usuario_responsable")?.let { usuarios[it] },
                    nota = d.getString("nota")
                )
            }
            .sortedBy { it.fecha }
    }

    // ---------- Atenciones ----------
    // Cruza cada atencion con su cita y la mascota de esa cita.
    suspend fun atenciones(uid: String): List<Atencion> {
        val db = getDb()
        val mascotas = db.collection("mascota")
            .whereEqualTo("id_propietario", uid).get().await().documents.associateBy { it.id }
        val citas = db.collection("cita")
            .whereEqualTo("id_propietario", uid).get().await().documents
            .associate { it.id to (it.getString("id_mascota")?: "") }
        val docs = db.collection("atencion")
            .whereEqualTo("id_propietario", uid).get().await().documents
        return docs.map { d ->
            val mascota = citas[d.getString("id_cita") ?: ""]?.let { mascotas[it] }
            Atencion(
                id = d.id,
                fecha = texto(d.getTimestamp("fecha_registro")?.toDate()),
                diagnostico = d.getString("diagnostico"),
                tratamiento = d.getString("tratamiento"),
                recomendaciones = d.getString("recomendaciones"),
                mascota = mascota?.getString("nombre"),
                fotoMascota = mascota?.getString("foto")
            )
        }.sortedByDescending { it.fecha }
    }

    // Usuarios como mapas id -> dato; el nombre cae al correo y luego a "-".
    private suspend fun directorio(): Directorio {
        val docs = getDb().collection("usuario").get().await().documents
        return Directorio(
            nombres = docs.associate { it.id to (it.getString("nombre") ?: it.getString("correo") ?: "-") },
            correos = docs.associate { it.id to (it.getString("correo") ?: "-") },
            fotos = docs.associate { it.id to (it.getString("foto") ?: "") }
        )
    }

    // ---------- Admin: usuarios ----------
    suspend fun usuarios(): List<UsuarioAdmin> {
        val docs = getDb().collection("usuario").get().await().documents
        // Missing names become "-", so uppercase, lowercase and "-" entries follow plain String
        // order rather than alphabetical order.
        return docs.map { d ->
            UsuarioAdmin(
                id = d.id,
                nombre = d.getString("nombre") ?: "-",
                correo = d.getString("correo") ?: "-",
                documento = d.getString("numero_documento"),
                rol = d.getString("tipo_usuario") ?: "-",
                estado = d.getString("estado") ?: "-",
                foto = d.getString("foto"),
            )
        }
            .sortedBy { it.nombre }
    }

}
