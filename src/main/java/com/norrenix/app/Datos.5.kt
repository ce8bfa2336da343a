package com.norrenix.app

import com.google.firebase.Timestamp
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.tasks.await
import java.util.Date

class Datos {

    /**
     * Crea la cita, su ruta de desplazamiento si hay destino, su bloque de agenda
     * y el registro de trazabilidad.
     *
     * Todos los registros se crean con estado PENDIENTE.
     */
    
    suspend fun crearCita(
        uid: String?,
        idMascota: String?,
        idServicio: String?,
        fecha: Date,
        destino: String?,
        lat: Double?,
        lng: Double?
    ) {
        // The generated id keys the route, the agenda block and the trace record. The writes run
        // one after another, so if a later write fails the earlier documents remain.
        val ref = db.collection("cita").add(
            mapOf(
                "id_propietario" to uid,
                "id_mascota" to idMascota,
                "id_servicio" to idServicio,
                "id_proveedor" to null,
                "id_suscripcion" to null,
                "fecha_hora" to Timestamp(fecha),
                "estado" to "PENDIENTE" // estado inicial CITA
            )
        ).await()

        // Si hay destino se crea el registro de ruta con estado PENDIENTE.
        if (!destino.isNullOrBlank()) {
            db.collection("ruta_desplazamiento").document(ref.id)
                .set(
                    mapOf(
                        "id_cita" to ref.id,
                        "id_propietario" to uid,
                        "id_proveedor" to null,
                        "origen" to null,
                        "destino" to destino,
                        "lat" to lat,
                        "lng" to lng,
                        "distancia_km" to null,
                        "estado" to "PENDIENTE" // estado inicial RUTA_DESPLAZAMIENTO
                    ),
                    SetOptions.merge()
                ).await()
        }

        guardarEnAgenda(
            idCita = ref.id,
            idPropietario = uid,
            idProveedor = null,
            inicio = fecha,
            duracionMinutos = 60,
            estado = "PENDIENTE" // estado inicial AGENDA
        )

        // The event time is the moment of writing, not the time of the cita.
        db.collection("trazabilidad_cita").add(
            mapOf(
                "id_cita" to ref.id,
                "id_propietario" to uid,
                "id_proveedor" to null,
                "id_usuario_responsable" to uid,
                "estado_nuevo" to "PENDIENTE", // estado inicial CITA
                "fecha_evento" to Timestamp(Date())
            )
        ).await()
    }

    /**
     * Crea o actualiza un bloque de agenda para una cita.
     *
     * @param idCita Identificador de la cita.
     * @param idPropietario Propietario que solicita el servicio.
     * @param idProveedor Proveedor asignado o null si aún no hay asignación.
     * @param inicio Fecha/hora de inicio del bloque agendado.
     * @param duracionMinutos Duración del bloque agendado en minutos.
     * @param estado Estado del bloque de agenda.
     */
    suspend fun guardarEnAgenda(
        idCita: String,
        idPropietario: String?,
        idProveedor: String?,
        inicio: Date,
        duracionMinutos: Int,
        estado: String?
    ) {
        // The multiplication is done in Long so large durations cannot overflow Int; 60 minutes
        // gives 3,600,000 ms.
        val fin = Date(inicio.time + duracionMinutos * 60_000L)
        // The cita id is the document key, so saving the same cita again updates one block instead
        // of adding another. Merge keeps fields not listed here.
        db.collection("agenda").document(idCita)
            .set(
                mapOf(
                    "id_cita" to idCita,
                    "id_propietario" to idPropietario,
                    "id_proveedor" to idProveedor,
                    "inicio" to Timestamp(inicio),
                    "fin" to Timestamp(fin),
                    "estado" to estado
                ),
                SetOptions.merge()
            ).await()
    }

    /** Devuelve los intervalos ocupados de agenda para un proveedor durante el día indicado. */
    suspend fun ocupacionDelDia(idProveedor: String?, dia: Date): List<Pair<Date, Date>> {
        val ini = inicioDelDia(dia)
        val finDia = Date(ini.time + 24L * 60 * 60 * 1000)
        // Only the provider is filtered in the query; the day and the estado are checked in the
        // loop below.
        val snap = db.collection("agenda")
            .whereEqualTo("id_proveedor", idProveedor)
            .get().await()
        val out = mutableListOf<Pair<Date, Date>>()
        for (doc in snap.documents) {
            // Un bloque de agenda CANCELADA no cuenta como ocupado.
            if (doc.getString("estado") == "CANCELADA") continue
            val i = doc.getTimestamp("inicio")?.toDate()
            val f = doc.getTimestamp("fin")?.toDate()
            // Only blocks that start within the day count. A block starting the previous evening
            // and running past midnight is ignored.
            if (i != null && f != null && !i.before(ini) && i.before(finDia)) {
                out.add(i to f)
            }
        }
        return out
    }

    /** Horas en punto entre las 8 y las 17 cuyo bloque de una hora no se solapa con la agenda del proveedor. */
    suspend fun horasLibres(idProveedor: String?, dia: Date): List<Int> {
        val ocupadas: List<Pair<Date, Date>> =
            if (idProveedor.isNullOrBlank()) {
                emptyList()
            } else {
                ocupacionDelDia(idProveedor, dia)
            }
        val libres = mutableListOf<Int>()
        // Hour 17 is included, so the last slot runs from 17:00 to 18:00.
        for (h in 8..17) {
            val ini = inicioDelDia(dia).time + h * 60L * 60 * 1000
            val fin = ini + 60L * 60 * 1000
            // Intervals are half-open, so a block ending exactly when a slot starts does not
            // overlap it. A 9:00–10:00 booking leaves the 10 slot free.
            val solapa = ocupadas.any { (i, f) -> ini < f.time && fin > i.time }
            if (!solapa) libres += h
        }
        return libres
    }

}

/** Datos para mostrar en la pantalla de inicio. */
data class DatosHome(
    /** Citas del usuario entre hoy y el resto de la semana, ordenadas por fecha. */
    val citasDeHoyYSemana: List<Map<String, Any?>>,
    /** Contadores enteros por id de servicio. */
    val contadorPorServicio: Map<String, Int>
)
