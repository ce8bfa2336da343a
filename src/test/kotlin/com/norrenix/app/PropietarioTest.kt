/*
 * Walks an owner through pets, services, plans, the home feed and account settings. Most tests
 * begin with propietario, which starts the app on the default data and registers a fresh owner
 * whose session then stays open. Steps go through Ui, and outcomes are checked both on screen and
 * in the Firestore collections the app writes.
 */
package com.norrenix.app

import com.google.firebase.auth.FirebaseAuth
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PropietarioTest : Prueba() {

    private fun propietario() {
        abrir()
        registrar("Pedro Perez", "pedro@correo.test")
    }

    /**
     * Opens the new-pet form and fills only name and species; the caller adds any age or photo and
     * taps Guardar itself.
     */
    private fun nuevaMascota(nombre: String, especie: String) {
        Ui.tocar("Nueva")
        Ui.escribir("Nombre", nombre)
        Ui.escribir("Especie (perro, gato...)", especie)
    }

    @Test
    fun mascotasSeCreanConEdadYFotoSeEditanYSeBorran() {
        propietario()
        Ui.tocar("Mascotas")
        nuevaMascota("Firulais", "perro")
        Ui.tocar("Elegir edad")
        Ui.escribir("Años (0 a 16)", "2")
        Ui.escribir("Meses (0 a 11)", "3")
        Ui.tocar("Aceptar")
        Ui.tocar("Guardar")
        nuevaMascota("Michi", "gato")
        Ui.tocar("Tomar foto")
        // Answers the camera request the form just made; without this the picture never reaches
        // the form.
        Ui.camara(actividad)
        Ui.tocar("Guardar")
        ve("perro - Edad: 2 años y 3 meses", "Michi")
        // The pet's foto field holds a path relative to the app's files folder, and the saved
        // picture must exist there.
        val foto = docs("mascota").single { it.getString("nombre") == "Michi" }.getString("foto")!!
        assertTrue(File(actividad.filesDir, foto).isFile)

        // tocar takes the first match, so this edits, and below deletes, the first pet listed,
        // which the expected texts show is the dog.
        Ui.tocar("Editar")
        Ui.escribir("Raza", "criollo")
        Ui.tocar("Guardar")
        ve("perro - criollo - Edad: 2 años y 3 meses")
        Ui.tocar("Eliminar")
        noVe("Firulais")
        assertEquals(listOf("Michi"), docs("mascota").map { it.getString("nombre") })
    }

    @Test
    fun serviciosMuestranPrecioYDuracion() {
        propietario()
        Ui.tocar("Servicios")
        ve("Consulta general", "$ 45.000  |  60 min", "Vacunación")
    }

    @Test
    fun planSeVeConSusServiciosYSeAdquiere() {
        propietario()
        Ui.tocar("Planes")
        Ui.tocar("Ver detalles")
        ve("• Consulta general (x2)", "• Vacunación (x1)")
        Ui.tocar("Adquirir este plan")
        // The first tap opens a confirmation, and this second one confirms it, creating exactly
        // one ACTIVA subscription for the owner.
        Ui.tocar("Adquirir")
        ve("Plan activo")
        val suscripcion = docs("suscripcion").single()
        assertEquals("ACTIVA", suscripcion.getString("estado"))
        assertEquals(uid("pedro@correo.test"), suscripcion.getString("id_propietario"))
    }

    @Test
    fun inicioMuestraEventosYPromocionesOSusTextosVacios() {
        // A data set with one account and nothing else, so the home lists and the treatment
        // history start empty.
        abrir("""{"cuentas": [{"uid": "u1", "correo": "a@b.test", "clave": "secreta1"}]}""")
        entrar("a@b.test", "secreta1")
        ve("Todavía no hay eventos publicados.", "Todavía no hay promociones publicadas.")
        Ui.tocar("Historial de tratamientos")
        ve("Todavía no hay tratamientos registrados.")
        Ui.tocar("Cerrar")
        // Written straight through Datos, outside the UI, so the home screen only shows them after
        // it loads again.
        runBlocking {
            datos.guardarEvento(null, "Feria", "2026-12-20", "Adopciones", "")
            datos.guardarPromocion(null, "Baño 2x1", "50%", "Todo diciembre", "2026-12-01", "")
        }
        // Leaving Inicio and coming back makes it read the new event and promotion.
        Ui.tocar("Mi cuenta")
        Ui.tocar("Inicio")
        ve("Feria", "Adopciones", "Baño 2x1", "2026-12-01  50%", "Todo diciembre")
    }

    @Test
    fun cambiarCorreoAvisaYSeConfirmaAlEntrarConElNuevo() {
        propietario()
        Ui.tocar("Mi cuenta")
        Ui.escribir("Correo electronico", "pedro.nuevo@correo.test")
        Ui.tocar("Guardar correo")
        // The address is not switched yet. It waits as correo_pendiente until the user signs in
        // with the new address, and then the field is cleared.
        ve("Te enviamos un correo a pedro.nuevo@correo.test")
        Ui.tocar("Cerrar sesión")
        entrar("pedro.nuevo@correo.test", "secreta1")
        Ui.tocar("Mi cuenta")
        ve("pedro.nuevo@correo.test")
        val perfil = doc("usuario", uid("pedro.nuevo@correo.test"))
        assertNull(perfil.getString("correo_pendiente"))
    }

    @Test
    fun cambiarClaveFallaConLaActualErradaYFuncionaConLaBuena() {
        propietario()
        Ui.tocar("Mi cuenta")
        Ui.escribir("Contraseña actual", "otra1234")
        Ui.escribir("Nueva contraseña", "nueva123")
        Ui.tocar("Guardar contraseña")
        // A wrong current password leaves the old one in place, so the second try with the right
        // one can still succeed.
        ve("Las credenciales no son validas.")
        Ui.escribir("Contraseña actual", "secreta1")
        Ui.escribir("Nueva contraseña", "nueva123")
        Ui.tocar("Guardar contraseña")
        ve("Contraseña actualizada.")
        Ui.tocar("Cerrar sesión")
        entrar("pedro@correo.test", "nueva123")
        ve("Agendar cita")
    }

    @Test
    fun fotoDeSeguridadSeGuardaEnElPerfil() {
        propietario()
        Ui.tocar("Mi cuenta")
        Ui.tocar("Tomar foto")
        Ui.camara(actividad)
        Ui.tocar("Guardar")
        val foto = doc("usuario", uid("pedro@correo.test")).getString("foto")!!
        assertTrue(File(actividad.filesDir, foto).isFile)
    }

    @Test
    fun cerrarSesionDesdeLaCuentaVuelveAlIngreso() {
        propietario()
        Ui.tocar("Mi cuenta")
        Ui.tocar("Cerrar sesión")
        ve("Continuar con Google")
        // Signing out also ends the Firebase session, not only the screen.
        assertNull(FirebaseAuth.getInstance().currentUser)
    }
}
