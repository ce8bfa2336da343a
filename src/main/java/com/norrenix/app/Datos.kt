package com.norrenix.app

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.tasks.await

class Datos {

    // Formato ISO 8601 con zona horaria.
    private val formato = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)

    private val db: FirebaseFirestore
        get() = FirebaseFirestore.getInstance()

    private fun texto(fecha: Date?): String =
        fecha?.let { formato.format(it) } ?: ""

    suspend fun asegurarPerfil(uid: String, correo: String?, nombre: String?, foto: String?) {
        val referencia = db.collection("usuario").document(uid)
        val actual = referencia.get().await()
        if (actual.exists()) {
            val cambios = mutableMapOf<String, Any>()
            // A provider photo only fills an empty stored photo and never replaces an existing
            // one.
            if (!foto.isNullOrBlank() && actual.getString("foto").isNullOrBlank()) {
                cambios["foto"] = foto
            }
            // El correo pendiente se confirma cuando el usuario ya inicia sesión con él.
            val pendiente = actual.getString("correo_pendiente")
            // The stored email changes only when the sign-in email differs from it and equals the
            // pending one; the pending field is then removed in the same update.
            if (!correo.isNullOrBlank() && correo != actual.getString("correo") && correo == pendiente) {
                cambios["correo"] = correo
                cambios["correo_pendiente"] = FieldValue.delete()
            }
            // No write happens when nothing changed.
            if (cambios.isNotEmpty()) referencia.update(cambios).await()
            return
        }
        referencia.set(
            mapOf(
                "numero_documento" to null,
                "correo" to (correo ?: ""),
                "nombre" to (nombre ?: correo ?: ""),
                "foto" to (foto ?: ""),
                "tipo_usuario" to "PROPIETARIO",
                "estado" to "ACTIVO",
            ),
            SetOptions.merge(),
        ).await()
    }

    suspend fun perfil(uid: String): Map<String, Any>? {
        val documento = db.collection("usuario").document(uid).get().await()
        return if (documento.exists()) documento.data else null
    }

    suspend fun cambiarCorreo(uid: String, nuevoCorreo: String) {
        val usuario = FirebaseAuth.getInstance().currentUser
            ?: throw IllegalStateException("Sesion no iniciada")
        val referencia = db.collection("usuario").document(uid)
        // The pending email is recorded before verification is requested, so a later profile check
        // can confirm it once the user signs in with that address.
        referencia.update("correo_pendiente", nuevoCorreo.trim()).await()
        try {
            usuario.verifyBeforeUpdateEmail(nuevoCorreo.trim()).await()
        } catch (e: Exception) {
            // Si no se pudo enviar la verificación, se descarta el correo pendiente.
            referencia.update("correo_pendiente", FieldValue.delete()).await()
            // After the pending email is cleared, the original error is still propagated to the
            // caller.
            throw e
        }
    }

}
