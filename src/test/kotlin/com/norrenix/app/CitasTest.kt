/*
 * Tests the owner's appointment flow under Robolectric: booking with the device location or a map
 * pin, a failing geocoder, a location that never arrives, a booking with no pet, and rescheduling,
 * cancelling and route viewing. conMascotas() registers the owner, stores his uid in dueno and
 * seeds two pets through datos. It must run before any use of dueno. agendar() fills the booking
 * form but leaves submitting to the caller. Results are checked on screen with ve and noVe, and in
 * stored documents with docs.
 */
package com.norrenix.app

import android.Manifest
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class CitasTest : Prueba() {

    /**
     * Set only by conMascotas(), so reading it before that call throws, because it is a lateinit
     * property.
     */
    private lateinit var dueno: String

    private fun conMascotas() {
        abrir()
        registrar("Pedro Perez", "pedro@correo.test")
        dueno = uid("pedro@correo.test")
        runBlocking {
            datos.guardarMascota(dueno, null, "Firulais", "perro", "", null, null)
            datos.guardarMascota(dueno, null, "Michi", "gato", "", null, null)
        }
    }

    /**
     * Leaves the form filled but not submitted, so each caller can add an address or location
     * before tapping "Agendar".
     */
    private fun agendar(mascota: String, servicio: String, hora: String) {
        Ui.tocar("Inicio")
        Ui.tocar("Agendar cita")
        Ui.tocar(mascota)
        Ui.tocar(servicio)
        Ui.escribir("Hora", hora)
    }

    @Test
    fun agendarConMiUbicacionYConElPinDelMapa() {
        conMascotas()
        // Sets the device location that "Mi ubicación" then turns into an address.
        Ui.ubicacion(4.6533, -74.0670)
        agendar("Firulais", "Consulta general", "9")
        Ui.tocar("Mi ubicación")
        ve("Calle 94, 75-8, Chapinero, Bogotá")
        Ui.tocar("Agendar")
        agendar("Michi", "Vacunación", "11")
        Ui.escribir("Dirección del domicilio", "Calle 94 75-8, Chapinero")
        Ui.tocar("Ver mapa")
        Ui.tocar("Centrar pin")
        // The pin shows five decimals, but the stored latitude keeps six. The 4.653516 checked
        // below shows as 4.65352, and it differs from the device's 4.6533, which proves that the
        // second booking used the pin.
        ve("Pin: 4.65352, -74.06702")
        Ui.tocar("Usar este punto")
        Ui.tocar("Agendar")
        Ui.tocar("Citas")
        ve("11:00  |  Vacunación", "09:00  |  Consulta general", "PENDIENTE")
        val rutas = docs("ruta_desplazamiento").associateBy { it.getString("destino") }
        assertEquals(4.6533, rutas["Calle 94, 75-8, Chapinero, Bogotá"]!!.getDouble("lat")!!, 1e-9)
        assertEquals(4.653516, rutas["Calle 94 75-8, Chapinero"]!!.getDouble("lat")!!, 1e-9)
    }

    @Test
    fun miUbicacionSinDireccionLegibleGuardaLasCoordenadasConPunto() {
        conMascotas()
        Ui.ubicacion(4.6533, -74.0670)
        // Pointing geocodigo.url at a "/caido" path makes the address lookup fail. The es-ES
        // locale, which uses a comma as its decimal separator, checks that the fallback "lat, lng"
        // text still uses points with six decimals. The finally block restores both values so that
        // later tests get the working geocoder and the original locale.
        val base = System.getProperty("geocodigo.url")
        val idioma = Locale.getDefault()
        try {
            System.setProperty("geocodigo.url", "$base/caido")
            Locale.setDefault(Locale("es", "ES"))
            agendar("Firulais", "Consulta general", "9")
            Ui.tocar("Mi ubicación")
            Ui.tocar("Agendar")
        } finally {
            System.setProperty("geocodigo.url", base)
            Locale.setDefault(idioma)
        }
        assertEquals("4.653300, -74.067000", docs("ruta_desplazamiento").single().getString("destino"))
    }

    @Test
    fun miUbicacionSinSenalDejaDeEsperarYLoDice() {
        conMascotas()
        // The permission is granted but no location is set with Ui.ubicacion, so no fix arrives
        // and the screen has to give up on its own.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        agendar("Firulais", "Consulta general", "9")
        Ui.tocar("Mi ubicación")
        // Polls up to 40 times at 500 ms each, about 20 seconds, and stops sleeping as soon as the
        // failure message is on screen.
        repeat(40) { if (Ui.pantalla().none { "No se pudo obtener la ubicación." in it }) { Thread.sleep(500); Ui.esperar() } }
        ve("No se pudo obtener la ubicación.")
    }

    @Test
    fun agendarSinMascotaMuestraElMensaje() {
        conMascotas()
        // No pet is tapped, so after "Agendar" the form must stay open and no cita document may be
        // written.
        Ui.tocar("Agendar cita")
        Ui.escribir("Hora", "9")
        Ui.tocar("Agendar")
        ve("Agendar cita", "Vacunación")
        assertEquals(0, docs("cita").size)
    }

    @Test
    fun listaTrazaReagendaYCancela() {
        conMascotas()
        val michi = runBlocking { datos.mascotas(dueno) }.first { it.nombre == "Michi" }.id
        runBlocking { datos.crearCita(dueno, michi, "s1", manana(10), "Calle 1", 4.6, -74.0) }
        Ui.tocar("Citas")
        Ui.tocar("Trazabilidad")
        ve("Trazabilidad de la cita", "Por: Pedro Perez")
        Ui.tocar("Cerrar")
        Ui.tocar("Reagendar")
        // Hour 19 falls outside the 8:00–18:00 window and is rejected; hour 15 is then accepted
        // for the same appointment.
        Ui.escribir("Hora", "19")
        Ui.tocar("Reagendar")
        ve("Solo se puede agendar entre 8:00 y 18:00.")
        Ui.escribir("Hora", "15")
        Ui.tocar("Reagendar")
        ve("15:00  |  Consulta general")
        Ui.tocar("Cancelar")
        Ui.tocar("Sí, cancelar")
        ve("CANCELADA")
        Ui.tocar("Trazabilidad")
        // The trace must record both the reschedule and the cancellation.
        ve("Cita reprogramada", "CANCELADA")
    }

    @Test
    fun verRutaMuestraOrigenDestinoYDistancia() {
        conMascotas()
        runBlocking {
            datos.crearCita(dueno, "m", "s1", manana(10), "Calle 1", 4.6, -74.0)
            // Here the route is marked through the id of its ruta_desplazamiento document, which
            // this test reads right after the single appointment is created.
            datos.marcarOrigenRuta(docs("ruta_desplazamiento").single().id, "Carrera 7", 4.61, -74.01, 1.5)
        }
        Ui.tocar("Citas")
        Ui.tocar("Ver ruta")
        ve("Origen: Carrera 7", "Destino: Calle 1", "Distancia: 1.5 km")
        Ui.tocar("Cerrar")
        // After "Cerrar" the route text must no longer be on screen.
        noVe("Origen: Carrera 7")
    }

    @Test
    fun reagendarAUnaHoraOcupadaDelProveedorFalla() {
        conMascotas()
        runBlocking {
            datos.crearCita(dueno, "m1", "s1", manana(9), null, null, null)
            datos.crearCita(dueno, "m2", "s1", manana(11), null, null, null)
            // Both appointments are assigned to the same provider id, each at its own time, so the
            // two hours are taken in that provider's schedule.
            docs("cita").forEach { datos.asignarCita(it.id, dueno, "vet", "ASIGNADA", it.getTimestamp("fecha_hora")!!.toDate(), "admin") }
        }
        Ui.tocar("Citas")
        Ui.tocar("Reagendar")
        Ui.escribir("Hora", "9")
        Ui.tocar("Reagendar")
        ve("Ese horario ya esta ocupado.")
        // One appointment must still be at 11:00, which shows that the rejected reschedule changed
        // no stored time.
        assertNotNull(docs("cita").single { it.getTimestamp("fecha_hora")!!.toDate() == manana(11) })
    }
}
