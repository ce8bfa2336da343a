package com.norrenix.app

import com.google.firebase.Timestamp
import com.google.firebase.firestore.SetOptions
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.tasks.await

private const val HORA_MINIMA_AGENDA = 8
private const val HORA_MAXIMA_AGENDA = 18

class Datos {

    // Moves an appointment to a new one-hour slot, updating the appointment, its agenda
    // entry and the trace log in a single batch.
    suspend fun reagendarCita(
        uid: String,
        idCita: String,
        idProveedor: String,
        nuevaFecha: Date,
        estadoActual: String
    ) {
        val calendario = Calendar.getInstance()
        calendario.time = nuevaFecha
        val hora = calendario.get(Calendar.HOUR_OF_DAY)
        require(hora in HORA_MINIMA_AGENDA until HORA_MAXIMA_AGENDA) {
            "Solo se puede agendar entre 8:00 y 18:00."
        }
        val libres = horasLibres(idProveedor, nuevaFecha)
        require(libres.contains(hora)) { "Ese horario ya esta ocupado." }
        val fin = Date(nuevaFecha.time + 3600000L)
        val lote = getDb().batch()
        lote.update(getDb().collection("cita").document(idCita), "fecha_hora", Timestamp(nuevaFecha))
        lote.set(
            getDb().collection("agenda").document(idCita),
            mapOf(
                "id_cita" to idCita,
                "id_propietario" to uid,
                "id_proveedor" to idProveedor,
                "inicio" to Timestamp(nuevaFecha),
                "fin" to Timestamp(fin),
                "estado" to estadoActual
            ),
            SetOptions.merge()
        )
        lote.set(
            getDb().collection("trazabilidad_cita").document(),
            mapOf(
                "id_cita" to idCita,
                "id_propietario" to uid,
                "id_proveedor" to idProveedor,
                "id_usuario_responsable" to uid,
                "estado_nuevo" to estadoActual,
                "fecha_evento" to Timestamp(Date()),
                "nota" to "Cita reprogramada"
            )
        )
        lote.commit().await()
    }

    private fun inicioDelDia(dia: Date): Date {
        val cal = Calendar.getInstance()
        cal.time = dia
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.time
    }

    suspend fun eventos(): List<Evento> {
        val snapshot = getDb().collection("eventos").get().await()
        return snapshot.documents.map { doc ->
            Evento(
                id = doc.id,
                nombre = doc.getString("nombre_evento").orEmpty(),
                fecha = doc.getString("fecha_evento"),
                horarioIni = doc.getString("horario_inievento") ?: doc.getString("horario_ini_evento"),
                horarioFin = doc.getString("horariofin_evento") ?: doc.getString("horario_fin_evento"),
                descripcion = doc.getString("texto_evento"),
                imagenUrl = doc.getString("imagen_evento")
            )
        }.sortedBy { it.fecha }
    }

    suspend fun promociones(): List<Promocion> {
        val snapshot = getDb().collection("promociones").get().await()
        return snapshot.documents.map { doc ->
            Promocion(
                id = doc.id,
                nombre = doc.getString("nombre_promo").orEmpty(),
                descuento = doc.getString("descuento_promo"),
                texto = doc.getString("texto_promo"),
                fecha = doc.getString("fecha_promo"),
                horaIni = doc.getString("horaini_promo"),
                horaFin = doc.getString("horafin_promo"),
                imagenUrl = doc.getString("imagen_promo")
            )
        }.sortedBy { it.fecha }
    }

    suspend fun suscripciones(uid: String): List<Suscripcion> {
        val snapshot = getDb()
            .collection("suscripcion")
            .whereEqualTo("id_propietario", uid)
            .get()
            .await()
        return snapshot.documents.map { doc ->
            Suscripcion(
                id = doc.id,
                idPlan = doc.getString("id_plan").orEmpty(),
                vigencia = texto(doc.getTimestamp("fecha_fin")?.toDate()),
                estadoSuscripcion = doc.getString("estado").orEmpty()
            )
        }.sortedByDescending { it.vigencia }
    }

    suspend fun adquirirPlan(uid: String, plan: Plan) {
        val ahora = Date()
        val vigenciaMs = plan.vigenciaDias.toLong() * 24L * 60L * 60L * 1000L
        val fin = Date(ahora.time + vigenciaMs)
        getDb().collection("suscripcion").add(
            mapOf(
                "id_propietario" to uid,
                "id_plan" to plan.id,
                "fecha_inicio" to Timestamp(ahora),
                "fecha_fin" to Timestamp(fin),
                "estado" to "ACTIVA"
            )
        ).await()
    }
}
