package com.norrenix.app

import com.google.firebase.Timestamp
import com.google.firebase.firestore.SetOptions
import java.util.Date
import kotlinx.coroutines.tasks.await

class Datos {

    suspend fun asignarCita(idCita: String, idPropietario: String, idProveedor: String, estado: String, fechaHora: Date?, responsable: String) {
        // update throws if the cita document does not exist, and then neither agenda nor
        // trazabilidad is written. The three writes are separate, so a later failure leaves the
        // earlier ones in place.
        db.collection("cita").document(idCita).update(
            mapOf("id_proveedor" to idProveedor, "estado" to estado)
        ).await()
        if (fechaHora != null) {
            // Agenda usa Timestamp de Firestore para el rango inicio/fin (una hora)
            db.collection("agenda").document(idCita).set(mapOf(
                "id_cita" to idCita, "id_propietario" to idPropietario, "id_proveedor" to idProveedor,
                "inicio" to Timestamp(fechaHora), "fin" to Timestamp(Date(fechaHora.time + 3_600_000L)),
                "estado" to estado
            ), SetOptions.merge()).await()
        }
        // add creates a new auto-id document on every call, so each assignment appends one history
        // entry.
        db.collection("trazabilidad_cita").add(mapOf(
            "id_cita" to idCita, "id_propietario" to idPropietario, "id_proveedor" to idProveedor,
            "id_usuario_responsable" to responsable, "estado_nuevo" to estado, "fecha_evento" to Timestamp(Date())
        )).await()
    }

    // ── ADMIN: registros maestros (crea cuando id es nulo o vacio; actualiza cuando existe) ──

    // Helper generico: guarda o actualiza documento por id (si id viene vacio, crea uno nuevo)
    private suspend fun guardar(coleccion: String, id: String?, datos: Map<String, Any?>) {
        // A null or blank id gets a generated id that is not returned. With merge, fields not in
        // datos are kept.
        val ref = if (id == null || id.isBlank()) db.collection(coleccion).document() else db.collection(coleccion).document(id)
        ref.set(datos, SetOptions.merge()).await()
    }

    suspend fun guardarServicio(id: String?, nombre: String, precio: Double, duracion: Int) =
        guardar("servicio", id, mapOf("nombre" to nombre, "precio_base" to precio, "duracion_minutos" to duracion))

    suspend fun guardarPlan(id: String?, nombre: String, precio: Double, vigencia: Int, estado: String) =
        guardar("plan", id, mapOf("nombre" to nombre, "precio" to precio, "vigencia_dias" to vigencia, "estado" to estado))

    suspend fun guardarUsuario(id: String?, nombre: String, documento: String, tipo: String, estado: String) =
        guardar("usuario", id, mapOf("nombre" to nombre, "numero_documento" to documento, "tipo_usuario" to tipo, "estado" to estado))

    suspend fun guardarProveedor(id: String, tarjeta: String, especialidad: String) =
        guardar("proveedor", id, mapOf("id_usuario" to id, "tarjeta_profesional" to tarjeta, "especialidad" to especialidad))

    suspend fun guardarMascotaAdmin(id: String?, nombre: String, especie: String, raza: String, nacimiento: String, foto: String, idPropietario: String) =
        guardar("mascota", id, mapOf("nombre" to nombre, "especie" to especie, "raza" to raza, "fecha_nacimiento" to nacimiento, "foto" to foto, "id_propietario" to idPropietario))

    suspend fun guardarEvento(id: String?, nombre: String, fecha: String, texto: String, imagen: String) =
        guardar("eventos", id, mapOf("nombre_evento" to nombre, "fecha_evento" to fecha, "texto_evento" to texto, "imagen_evento" to imagen))

    suspend fun guardarPromocion(id: String?, nombre: String, descuento: String, texto: String, fecha: String, imagen: String) =
        guardar("promociones", id, mapOf("nombre_promocion" to nombre, "descuento" to descuento, "texto_promocion" to texto, "fecha" to fecha, "imagen_promo" to imagen))

    /**
     * A null fecha_pago is stored as null, so leaving PAGADO clears the date. Saving again as
     * PAGADO resets it to now.
     */
    suspend fun guardarPago(id: String?, idPropietario: String, monto: Double, estado: String, referencia: String) =
        guardar("pago", id, mapOf("id_propietario" to idPropietario, "monto" to monto, "estado" to estado, "referencia_externa" to referencia, "fecha_pago" to if (estado == "PAGADO") Timestamp(Date()) else null))

    suspend fun guardarSuscripcion(id: String?, idPropietario: String, idPlan: String, estado: String) {
        // The 30L makes the product a Long. 30 × 24 × 3,600,000 = 2,592,000,000 ms is above Int's
        // 2,147,483,647, so Int arithmetic would overflow. The period is always 30 days from now,
        // whatever the plan's vigencia_dias.
        val inicio = Date(); val fin = Date(inicio.time + 30L * 24 * 3_600_000)
        guardar("suscripcion", id, mapOf("id_propietario" to idPropietario, "id_plan" to idPlan, "fecha_inicio" to Timestamp(inicio), "fecha_fin" to Timestamp(fin), "estado" to estado))
    }

    // ── PROVEEDOR: tratamiento (atencion) + completar su cita ──
    suspend fun guardarTratamiento(idCita: String, idPropietario: String?, idProveedor: String, diagnostico: String, tratamiento: String, recomendaciones: String) {
        // Si no llega el propietario, se toma de la cita
        val owner = idPropietario ?: db.collection("cita").document(idCita).get().await()
            .getString("id_propietario")
        // The atencion id equals the cita id, so each cita has one atencion. If the save throws,
        // the cita is not marked FINALIZADA.
        guardar("atencion", idCita, mapOf("id_cita" to idCita, "id_propietario" to owner, "id_proveedor" to idProveedor, "diagnostico" to diagnostico, "tratamiento" to tratamiento, "recomendaciones" to recomendaciones, "fecha_registro" to Timestamp(Date())))
        db.collection("cita").document(idCita).update("estado", "FINALIZADA").await()
    }

    private class Directorio(
        val nombres: Map<String, String>,
        val correos: Map<String, String>,
        val fotos: Map<String, String>
    )

}
