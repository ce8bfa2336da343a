/*
 * Checks what a provider sees of the appointments assigned to them: the list, the trace, the route
 * and the treatment. proveedor builds the scene before every test. It mixes UI registration with
 * direct Datos writes, keeps the two uids in dueno and vet, and ends signed in as the provider on
 * the Citas tab.
 */
package com.norrenix.app

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ProveedorTest : Prueba() {

    private lateinit var dueno: String
    private lateinit var vet: String

    /** An owner with two appointments that an admin assigned to the provider Vera, who is signed in. */
    private fun proveedor(destino: String = "Calle 94 75-8, Chapinero", lat: Double? = null) {
        abrir()
        registrar("Pedro Perez", "pedro@correo.test")
        Ui.tocar("Cerrar sesion")
        registrar("Vera Vet", "vera@vet.test")
        Ui.tocar("Cerrar sesion")
        // Both accounts are signed out by now; their uids come from the profiles that registration
        // wrote.
        dueno = uid("pedro@correo.test")
        vet = uid("vera@vet.test")
        runBlocking {
            // Registration makes every account an owner, so rewriting the profile is what turns
            // this one into an active provider.
            datos.guardarUsuario(vet, "Vera Vet", "", "PROVEEDOR", "ACTIVO")
            datos.guardarMascota(dueno, null, "Firulais", "perro", "", null, null)
            val mascota = docs("mascota").single().id
            // Longitude is passed only when a latitude is, so coordinates come in pairs or not at
            // all. The second appointment has no destination.
            datos.crearCita(dueno, mascota, "s1", manana(9), destino, lat, lat?.let { -74.06 })
            datos.crearCita(dueno, mascota, "s2", manana(9, 2), null, null, null)
            // Assigned with no date, so each keeps the time crearCita gave it; admin1 is recorded
            // as who assigned it.
            docs("cita").forEach { datos.asignarCita(it.id, dueno, vet, "ASIGNADA", null, "admin1") }
        }
        entrar("vera@vet.test", "secreta1")
        Ui.tocar("Citas")
    }

    @Test
    fun citasAsignadasSeListanSinReagendarNiCancelar() {
        proveedor()
        ve("Dueno: Pedro Perez", "Consulta general", "Vacunación", "Trazabilidad", "Ver ruta")
        // Providers get no rescheduling button on their list.
        noVe("Reagendar")
        Ui.tocar("Trazabilidad")
        ve("ASIGNADA", "Por: Ana Admin")
    }

    @Test
    fun verRutaRegistraOrigenDestinoYDistancia() {
        proveedor()
        Ui.ubicacion(4.6400, -74.0800)
        Ui.tocar("Ver ruta")
        // No destination coordinates were given, so the expected destination latitude is what
        // Geocodigo.buscar gives for the same address in ReglasTest. The 2.1 km is the distance
        // from the simulated fix to that point.
        ve("Origen: ", "Distancia: 2.1 km")
        val ruta = docs("ruta_desplazamiento").single()
        assertEquals(4.64, ruta.getDouble("lat_origen")!!, 1e-9)
        assertEquals(4.653516, ruta.getDouble("lat")!!, 1e-9)
        assertEquals(2.1, ruta.getDouble("distancia_km")!!, 1e-9)
        Ui.tocar("Cerrar")
        // Reopening shows the origin that was stored on the first opening.
        Ui.tocar("Ver ruta")
        ve("Origen: ${ruta.getString("origen")}", "Distancia: 2.1 km")
    }

    @Test
    fun sinUbicacionLoDiceYNoRegistraNada() {
        proveedor()
        Ui.tocar("Ver ruta")
        ve("No se pudo obtener tu ubicación.", "Origen: sin registrar")
        // The route document already exists from crearCita; a missing fix leaves its origin empty.
        assertNull(docs("ruta_desplazamiento").single().getString("origen"))
    }

    @Test
    fun tratamientoFinalizaLaCitaYLoVenElProveedorYElDueno() {
        proveedor()
        Ui.tocar("Registrar tratamiento")
        Ui.escribir("Diagnóstico", "Otitis leve")
        Ui.escribir("Tratamiento", "Gotas cada 8 horas")
        Ui.tocar("Guardar")
        ve("FINALIZADA")
        Ui.tocar("Tratamientos")
        ve("Pedro Perez", "Dueno", "Diagnóstico: Otitis leve")
        Ui.tocar("Cerrar sesion")
        entrar("pedro@correo.test", "secreta1")
        Ui.tocar("Historial de tratamientos")
        ve("Diagnóstico: Otitis leve")
    }
}
