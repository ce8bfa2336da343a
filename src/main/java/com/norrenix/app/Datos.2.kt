package com.norrenix.app

import com.google.firebase.Timestamp
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.tasks.await
import java.util.Date

class Datos {
    suspend fun cambiarClave(correoFicha: String?, actual: String, nueva: String) {
        val autenticacion = FirebaseAuth.getInstance()
        val usuario = autenticacion.currentUser ?: error("Sesion no iniciada")
        // A failed reload is ignored; the cached user data is used instead.
        try {
            usuario.reload().await()
        } catch (e: Exception) {
        }
        // The form's e-mail is tried before the account's. Values are trimmed first so the same
        // address with stray spaces is tried only once, and blank entries are dropped.
        val candidatos = listOfNotNull(correoFicha, usuario.email)
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
        if (candidatos.isEmpty()) error("La cuenta no tiene correo")
        // Reauthenticate with the first candidate e-mail that accepts the current password.
        var ultimo: Exception? = null
        var entro = false
        for (candidato in candidatos) {
            try {
                val credencial = EmailAuthProvider.getCredential(candidato, actual)
                usuario.reauthenticate(credencial).await()
                entro = true
                break
            } catch (e: Exception) {
                ultimo = e
            }
        }
        // Rethrows the error from the last candidate tried.
        if (!entro) throw ultimo ?: IllegalStateException("No se pudo validar la contrasena")
        // Runs only after a reauthentication succeeds, because Firebase rejects password changes
        // without a recent sign-in.
        usuario.updatePassword(nueva).await()
    }

    /**
     * False when nobody is signed in.
     */
    fun tieneClave(): Boolean =
        FirebaseAuth.getInstance().currentUser?.providerData?.any { it.providerId == "password" } == true

    suspend fun guardarFotoUsuario(uid: String, foto: String) {
        getDb().collection("usuario").document(uid).update("foto", foto).await()
    }

    suspend fun mascotas(uid: String): List<Mascota> =
        getDb().collection("mascota")
            .whereEqualTo("id_propietario", uid)
            .get().await()
            .documents
            .map { snap -> Mascota(snap.id, snap.getString("nombre") ?: "", snap.getString("especie"), snap.getString("raza"), snap.getString("fecha_nacimiento"), snap.getString("foto")) }
            .sortedBy { it.nombre.lowercase() }

    suspend fun guardarMascota(uid: String, id: String?, nombre: String, especie: String, raza: String, fechaNacimiento: String, foto: String) {
        val datos = mapOf("id_propietario" to uid, "nombre" to nombre, "especie" to especie, "raza" to raza, "fecha_nacimiento" to fechaNacimiento, "foto" to foto)
        // Null id creates a document with a generated id. Otherwise merge keeps fields not listed
        // here.
        if (id == null) getDb().collection("mascota").add(datos).await()
        else getDb().collection("mascota").document(id).set(datos, SetOptions.merge()).await()
    }

    suspend fun eliminarMascota(id: String) {
        getDb().collection("mascota").document(id).delete().await()
    }

    /**
     * All three writes commit together or none do.
     */
    suspend fun cancelarCita(uid: String, idCita: String, idProveedor: String) {
        val batch = getDb().batch()
        // Update fails if the appointment document is missing, which aborts the whole batch.
        batch.update(getDb().collection("cita").document(idCita), "estado", "CANCELADA")
        // Merge creates the agenda entry if absent and keeps its other fields.
        batch.set(getDb().collection("agenda").document(idCita), mapOf("estado" to "CANCELADA"), SetOptions.merge())
        // A new generated id, so every cancellation adds its own trace record.
        batch.set(getDb().collection("trazabilidad_cita").document(), mapOf(
            "id_cita" to idCita,
            "id_propietario" to uid,
            "id_proveedor" to idProveedor,
            "id_usuario_responsable" to uid,
            "estado_nuevo" to "CANCELADA",
            "fecha_evento" to Timestamp(Date())
        ))
        batch.commit().await()
    }

    suspend fun servicios(): List<Servicio> = getDb()
        .collection("servicio")
        .get().await()
        .documents
        .map { snap -> Servicio(snap.id, snap.getString("nombre") ?: "", snap.numero("precio_base"), snap.entero("duracion_minutos")) }
        .sortedBy { it.nombre.lowercase() }
}
