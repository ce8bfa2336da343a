// Stand-in for Firebase Authentication (com.google.firebase.auth), a sign-in service that is not
// rebuilt here: accounts live in memory, one set per FirebaseApp instance, starting with the accounts of the
// initial-data file (system property `datos`). No e-mail is sent: a password-reset request only checks
// that the account exists, and verifyBeforeUpdateEmail applies the address as if its link were opened.
// Sign-in with the Google provider plays the account chooser with the device's Google account given
// in the initial data ("google"), and fails when there is none.
package com.google.firebase.auth

import android.app.Activity
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.firebase.DatosIniciales
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.tarea
import java.util.UUID

interface UserInfo {
    val providerId: String
}

interface AuthResult {
    val user: FirebaseUser?
}

class AuthCredential internal constructor(internal val correo: String, internal val clave: String)

object EmailAuthProvider {
    @JvmStatic
    fun getCredential(email: String, password: String) = AuthCredential(email, password)
}

class OAuthProvider private constructor(internal val proveedor: String) {
    class Builder internal constructor(private val proveedor: String) {
        fun build() = OAuthProvider(proveedor)
    }

    companion object {
        @JvmStatic
        fun newBuilder(providerId: String) = Builder(providerId)
    }
}

private class Proveedor(override val providerId: String) : UserInfo

class FirebaseUser internal constructor(
    private val auth: FirebaseAuth,
    val uid: String,
    internal var correo: String,
    internal var clave: String?,
    val displayName: String?,
    private val foto: String?,
) : AuthResult {
    internal val proveedores = linkedSetOf<String>()
    /**
     * In this stub a FirebaseUser is its own AuthResult, and user returns itself; in the Firebase
     * library, AuthResult is a separate object and FirebaseUser does not implement it.
     */
    override val user get() = this
    /**
     * This is never null in this stub, while the library's getEmail can return null, for example
     * for an account without an e-mail address.
     */
    val email: String get() = correo
    val photoUrl: Uri? get() = foto?.let { Uri.parse(it) }
    val providerData: List<UserInfo> get() = proveedores.map { Proveedor(it) }

    /**
     * This completes at once and changes nothing, unlike the library, which refreshes the user's
     * profile from the server.
     */
    fun reload(): Task<Void> = tarea { null }

    fun reauthenticate(credencial: AuthCredential): Task<Void> = tarea {
        if (!credencial.correo.equals(correo, true) || clave == null || credencial.clave != clave)
            // Failures in this stub are plain IllegalArgumentException or IllegalStateException,
            // where the library fails with subclasses of FirebaseAuthException.
            throw IllegalArgumentException("Las credenciales no son validas.")
        null
    }

    fun updatePassword(nueva: String): Task<Void> = tarea {
        auth.validarClave(nueva)
        clave = nueva
        proveedores += "password"
        null
    }

    fun verifyBeforeUpdateEmail(nuevo: String): Task<Void> = tarea {
        auth.validarCorreoNuevo(nuevo)
        correo = nuevo
        null
    }
}

class FirebaseAuth private constructor() {
    private val cuentas = mutableListOf<FirebaseUser>()
    var currentUser: FirebaseUser? = null
        private set

    private fun buscar(correo: String) = cuentas.firstOrNull { it.correo.equals(correo.trim(), true) }

    internal fun validarClave(clave: String) {
        if (clave.length < 6) throw IllegalArgumentException("La contraseña debe tener al menos 6 caracteres.")
    }

    internal fun validarCorreoNuevo(correo: String) {
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(correo)) throw IllegalArgumentException("The email address is badly formatted.")
        if (buscar(correo) != null) throw IllegalStateException("The email address is already in use by another account.")
    }

    private fun crear(uid: String?, correo: String, clave: String?, nombre: String?, foto: String?, proveedor: String) =
        FirebaseUser(this, uid ?: UUID.randomUUID().toString().replace("-", "").take(28), correo, clave, nombre, foto)
            .also { it.proveedores += proveedor; cuentas += it }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = tarea<AuthResult> {
        validarCorreoNuevo(email.trim())
        validarClave(password)
        crear(null, email.trim(), password, null, null, "password").also { currentUser = it }
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = tarea<AuthResult> {
        val cuenta = buscar(email)?.takeIf { it.clave != null && it.clave == password }
            ?: throw IllegalArgumentException("Correo o contraseña incorrectos.")
        cuenta.also { currentUser = it }
    }

    fun sendPasswordResetEmail(email: String): Task<Void> = tarea {
        buscar(email) ?: throw IllegalArgumentException("No hay ninguna cuenta con ese correo.")
        null
    }

    fun startActivityForSignInWithProvider(activity: Activity, proveedor: OAuthProvider): Task<AuthResult> = tarea<AuthResult> {
        val google = DatosIniciales.cuentaGoogle()?.takeIf { proveedor.proveedor == "google.com" }
            ?: throw IllegalStateException("No hay ninguna cuenta de Google en este dispositivo.")
        val correo = google["correo"] as String
        val cuenta = buscar(correo)?.also { it.proveedores += "google.com" }
            ?: crear(google["uid"] as String?, correo, null, google["nombre"] as String?, google["foto"] as String?, "google.com")
        cuenta.also { currentUser = it }
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private var app: FirebaseApp? = null
        private var instancia: FirebaseAuth? = null

        @JvmStatic
        fun getInstance(): FirebaseAuth = synchronized(this) {
            val actual = FirebaseApp.getInstance()
            instancia?.takeIf { app === actual } ?: FirebaseAuth().apply {
                DatosIniciales.cuentas().forEach {
                    crear(it["uid"] as String?, it["correo"] as String, it["clave"] as String?, it["nombre"] as String?, null, "password")
                }
                app = actual
                instancia = this
            }
        }
    }
}
