/*
 * Checks the sign-in screen end to end through the Prueba helpers. Each test starts the app with
 * abrir, acts through Ui taps and typing, and checks what the screen shows or what Firestore
 * holds. The tests cover registration, wrong and right passwords, password reset, the about page,
 * Google sign-in with and without a device account, and the admin's bar. The default data supplies
 * the admin account and the Google device account.
 */
package com.norrenix.app

import org.junit.Assert.assertEquals
import org.junit.Test

class InicioTest : Prueba() {

    @Test
    fun registrarseDaElArmazonDelPropietarioConSuPerfil() {
        abrir()
        registrar("Pedro Perez", "pedro@correo.test")
        ve("Inicio", "Mascotas", "Servicios", "Planes", "Citas", "Mi cuenta", "Agendar cita")
        // The profile document's id is the new account's uid, which uid finds through its email.
        val perfil = doc("usuario", uid("pedro@correo.test"))
        assertEquals("Pedro Perez", perfil.getString("nombre"))
        assertEquals("PROPIETARIO", perfil.getString("tipo_usuario"))
    }

    @Test
    fun claveErradaMuestraElErrorYLaBuenaEntra() {
        abrir()
        registrar("Pedro Perez", "pedro@correo.test")
        // The home bar writes this label without an accent. tocar needs a node's exact text, so
        // the label here differs from the one on the account screen.
        Ui.tocar("Cerrar sesion")
        entrar("pedro@correo.test", "otra123")
        ve("Correo o contraseña incorrectos.")
        entrar("pedro@correo.test", "secreta1")
        ve("Agendar cita")
    }

    @Test
    fun restablecerClaveAvisaOFallaSegunElCorreo() {
        abrir()
        Ui.escribir("Correo electrónico", "nadie@correo.test")
        Ui.tocar("Olvidé mi contraseña")
        ve("No hay ninguna cuenta con ese correo.")
        Ui.escribir("Correo electrónico", "admin@norrenix.test")
        Ui.tocar("Olvidé mi contraseña")
        ve("Te enviamos un correo a admin@norrenix.test")
    }

    @Test
    fun acercaDeSeAbreYVuelve() {
        abrir()
        registrar("Pedro Perez", "pedro@correo.test")
        Ui.tocar("Acerca de")
        ve("Acerca de esta App...", "Carlos Mendez")
        Ui.tocar("Volver")
        ve("Agendar cita")
    }

    @Test
    fun googleEntraConLaCuentaDelDispositivoYCreaSuPerfil() {
        abrir()
        Ui.tocar("Continuar con Google")
        ve("Agendar cita")
        // The device account in the default data has this uid, and its name and photo become the
        // new profile's fields.
        val perfil = doc("usuario", "google1")
        assertEquals("María Gómez", perfil.getString("nombre"))
        assertEquals("https://fotos.example/maria.jpg", perfil.getString("foto"))
    }

    @Test
    fun googleSinCuentaEnElDispositivoLoDice() {
        abrir("""{"cuentas": []}""")
        Ui.tocar("Continuar con Google")
        ve("No hay ninguna cuenta de Google en este dispositivo.", "Continuar con Google")
    }

    @Test
    fun unAdminDeLosDatosInicialesTieneSuBarra() {
        abrir()
        entrar("admin@norrenix.test", "admin123")
        ve("Panel", "Usuarios", "Citas", "Mas opciones", "Mi cuenta", "Usuarios: 1")
        // Only owners get the appointment button, so its absence shows the admin did not get the
        // owner's layout.
        noVe("Agendar cita")
    }
}
