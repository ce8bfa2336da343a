/*
 * Holds the helpers every test class extends: starting the app, registering and signing in through
 * the UI, checking the screen, and reading Firestore directly. Tests call abrir first, and it
 * replaces the activity with a fresh start.
 */
package com.norrenix.app

import android.app.Activity
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import java.io.File
import java.util.Calendar
import java.util.Date
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What the tests share: the app started as the README's start does, and a person's steps through it. */
@RunWith(RobolectricTestRunner::class)
abstract class Prueba {
    lateinit var actividad: Activity
    val datos = Datos()
    /**
     * A getter rather than a stored value, because each start clears the Firebase instances and a
     * kept one would belong to the previous app.
     */
    val db get() = FirebaseFirestore.getInstance()

    /**
     * By default this reads the sample data file from the working directory.
     */
    fun abrir(json: String = File("datos-ejemplo.json").readText()) {
        actividad = Ui.iniciar(json)
    }

    fun registrar(nombre: String, correo: String, clave: String = "secreta1") {
        Ui.tocar("Registrarse")
        Ui.escribir("Nombre completo", nombre)
        Ui.escribir("Correo electrónico", correo)
        Ui.escribir("Contraseña", clave)
        Ui.tocar("Crear cuenta")
    }

    fun entrar(correo: String, clave: String) {
        Ui.escribir("Correo electrónico", correo)
        Ui.escribir("Contraseña", clave)
        Ui.tocar("Entrar")
    }

    /**
     * Each text only needs to be contained in some screen line; the failure message prints the
     * whole screen.
     */
    fun ve(vararg textos: String) = textos.forEach { t -> assertTrue("«$t» en ${Ui.pantalla()}", Ui.pantalla().any { t in it }) }

    fun noVe(texto: String) = assertTrue("«$texto» no debería verse", Ui.pantalla().none { texto in it })

    /**
     * single fails when no profile has that email, or when more than one does.
     */
    fun uid(correo: String) = db.collection("usuario").whereEqualTo("correo", correo).get().result.documents.single().id

    fun doc(coleccion: String, id: String) = db.collection(coleccion).document(id).get().result

    fun docs(coleccion: String) = db.collection(coleccion).get().result.documents

    /** Tomorrow (or [dias] from today) at [hora]:00. */
    fun manana(hora: Int, dias: Int = 1): Date = Calendar.getInstance().apply {
        // Uses the local time zone. manana(0) is tomorrow at midnight, which the agenda queries
        // take as the day.
        add(Calendar.DAY_OF_MONTH, dias); set(Calendar.HOUR_OF_DAY, hora); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.time

    fun ahora() = Timestamp(Date())
}
