/*
 * Checks Datos and the helpers below the screens directly, calling them inside runBlocking and
 * then reading Firestore. Each test starts the app on the default data, which provides the admin
 * account admin1 and two services, s1 among them. The rules covered are profile sync, password and
 * email changes, free hours, appointment writes, summaries, saves, routes, geocoding and text
 * formats.
 */
package com.norrenix.app

import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import java.util.Date
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the jobs rest on, through Datos and the helpers with the stand-ins behind them. */
class ReglasTest : Prueba() {

    private val auth get() = FirebaseAuth.getInstance()

    @Test
    fun asegurarPerfilSoloLlenaFotoVaciaYConfirmaElCorreoPendiente() = runBlocking<Unit> {
        abrir()
        // With no name given, the profile takes the email as its name.
        datos.asegurarPerfil("u1", "a@b.test", null, null)
        assertEquals("a@b.test", doc("usuario", "u1").getString("nombre"))
        datos.asegurarPerfil("u1", "a@b.test", "Ana", "https://g/1.jpg")
        assertEquals("https://g/1.jpg", doc("usuario", "u1").getString("foto"))
        // A photo is filled only while the field is empty, so the second URL does not replace the
        // first.
        datos.asegurarPerfil("u1", "a@b.test", "Ana", "https://g/2.jpg")
        assertEquals("https://g/1.jpg", doc("usuario", "u1").getString("foto"))
        db.collection("usuario").document("u1").update("correo_pendiente", "c@d.test").await()
        // A sign-in email that matches neither correo nor correo_pendiente changes nothing.
        datos.asegurarPerfil("u1", "otro@b.test", null, null)
        assertEquals("a@b.test", doc("usuario", "u1").getString("correo"))
        // Signing in with the pending email confirms it: it becomes correo, and the pending field
        // is removed rather than just emptied.
        datos.asegurarPerfil("u1", "c@d.test", null, null)
        assertEquals("c@d.test", doc("usuario", "u1").getString("correo"))
        assertFalse(doc("usuario", "u1").data!!.containsKey("correo_pendiente"))
    }

    @Test
    fun cambiarClaveProbaraLosCorreosCandidatosYSinReautenticarNoCambia() = runBlocking<Unit> {
        abrir()
        auth.signInWithEmailAndPassword("admin@norrenix.test", "admin123").await()
        assertTrue(datos.tieneClave())
        // The first argument is not the account's email, yet the change works, so the signed-in
        // user's email is also tried as well as the one given.
        datos.cambiarClave(" viejo@correo.test ", "admin123", "nueva123")
        // admin123 is no longer the password, so reauthentication fails and this call changes
        // nothing; the later sign-in shows that nueva123 took.
        val error = runCatching { datos.cambiarClave("admin@norrenix.test", "admin123", "otra123") }.exceptionOrNull()
        assertEquals("Las credenciales no son validas.", error?.message)
        auth.signOut()
        auth.signInWithEmailAndPassword("admin@norrenix.test", "nueva123").await()
        assertNotNull(auth.currentUser)
    }

    @Test
    fun cambiarCorreoFallidoQuitaElPendienteYPropagaElError() = runBlocking<Unit> {
        abrir()
        // Creating this account signs in as it, so the admin signs in again before the change.
        auth.createUserWithEmailAndPassword("b@b.test", "secreta1").await()
        auth.signInWithEmailAndPassword("admin@norrenix.test", "admin123").await()
        val error = runCatching { datos.cambiarCorreo("admin1", "b@b.test") }.exceptionOrNull()
        // The address is taken, so the error reaches the caller and the pending field set before
        // the attempt is cleared.
        assertTrue(error!!.message!!.contains("already in use"))
        assertNull(doc("usuario", "admin1").getString("correo_pendiente"))
        // On success both the pending field and the auth email hold the new address.
        datos.cambiarCorreo("admin1", "nuevo@b.test")
        assertEquals("nuevo@b.test", doc("usuario", "admin1").getString("correo_pendiente"))
        assertEquals("nuevo@b.test", auth.currentUser!!.email)
    }

    @Test
    fun horasLibresDescuentaBloquesDelDiaQueSeSolapanYNoLosCancelados() = runBlocking<Unit> {
        abrir()
        datos.guardarEnAgenda("c1", "u", "vet", manana(9), 90, "ASIGNADA")
        datos.guardarEnAgenda("c2", "u", "vet", manana(14), 60, "CANCELADA")
        datos.guardarEnAgenda("c3", "u", "vet", manana(12, 2), 60, "ASIGNADA")
        datos.guardarEnAgenda("c4", "u", "otro", manana(15), 60, "ASIGNADA")
        // c1 runs 9:00 to 10:30 and blocks hours 9 and 10. c2 is cancelled, c3 is on another day
        // and c4 belongs to another provider. So of the hours 8 to 17, only 9 and 10 are removed.
        assertEquals(listOf(8, 11, 12, 13, 14, 15, 16, 17), datos.horasLibres("vet", manana(0)))
        // Only c1 counts as that day's occupation for this provider.
        assertEquals(1, datos.ocupacionDelDia("vet", manana(0)).size)
        // With no provider no block applies, and every hour from 8 to 17 is free.
        assertEquals((8..17).toList(), datos.horasLibres(null, manana(0)))
    }

    @Test
    fun reagendarCitaRechazaFueraDeHorarioYHoraOcupadaSinEscribir() = runBlocking<Unit> {
        abrir()
        datos.crearCita("u", "m", "s1", manana(9), null, null, null)
        datos.crearCita("u", "m", "s1", manana(11), null, null, null)
        val (c1, c2) = docs("cita").sortedBy { it.getTimestamp("fecha_hora") }.map { it.id }
        datos.asignarCita(c1, "u", "vet", "ASIGNADA", manana(9), "admin")
        // 18:00 is past the last allowed start hour, so the move is rejected.
        val fuera = runCatching { datos.reagendarCita("u", c2, "vet", manana(18), "PENDIENTE") }.exceptionOrNull()
        assertEquals("Solo se puede agendar entre 8:00 y 18:00.", fuera?.message)
        // 9:00 is the hour c1 holds with the same provider.
        val ocupada = runCatching { datos.reagendarCita("u", c2, "vet", manana(9), "PENDIENTE") }.exceptionOrNull()
        assertEquals("Ese horario ya esta ocupado.", ocupada?.message)
        // Neither rejection wrote anything: c2 keeps 11:00.
        assertEquals(Timestamp(manana(11)), doc("cita", c2).getTimestamp("fecha_hora"))
        datos.reagendarCita("u", c2, "vet", manana(10), "PENDIENTE")
        // Once moved to 10, the agenda end follows the service length: 10:00 plus the hour s1
        // takes here gives 11:00.
        assertEquals(Timestamp(manana(11)), doc("agenda", c2).getTimestamp("fin"))
    }

    @Test
    fun cancelarCitaEsTodoONada() = runBlocking<Unit> {
        abrir()
        // An unknown appointment throws, and no agenda or trace entry is written.
        assertThrows(IllegalStateException::class.java) { runBlocking { datos.cancelarCita("u", "no-existe", null) } }
        assertTrue(docs("agenda").isEmpty() && docs("trazabilidad_cita").isEmpty())
        datos.crearCita("u", "m", "s1", manana(9), null, null, null)
        val cita = docs("cita").single().id
        datos.cancelarCita("u", cita, null)
        assertEquals("CANCELADA", doc("cita", cita).getString("estado"))
        assertEquals("CANCELADA", doc("agenda", cita).getString("estado"))
        // Both the appointment and its agenda block turn CANCELADA, and the trace gains that step
        // after PENDIENTE.
        assertEquals(listOf("PENDIENTE", "CANCELADA"), datos.trazabilidad("u", cita).map { it.estado })
    }

    @Test
    fun crearCitaEscribeCitaRutaAgendaYTrazaSoloConDestinoHayRuta() = runBlocking<Unit> {
        abrir()
        datos.crearCita("u", "m", "s1", manana(9), "Calle 1", 4.6, -74.0)
        // A blank destination counts as none, so only the first appointment gets a route.
        datos.crearCita("u", "m", "s1", manana(10), " ", null, null)
        val (conRuta, sinRuta) = docs("cita").sortedBy { it.getTimestamp("fecha_hora") }.map { it.id }
        val ruta = docs("ruta_desplazamiento").single()
        // The route shares its appointment's id and starts as PENDIENTE.
        assertEquals(conRuta, ruta.id)
        assertEquals("PENDIENTE", ruta.getString("estado"))
        // 9:00 plus s1's hour gives an end of 10:00.
        assertEquals(Timestamp(manana(10)), doc("agenda", conRuta).getTimestamp("fin"))
        assertTrue(doc("agenda", sinRuta).exists())
        // Each appointment created adds one trace entry.
        assertEquals(2, docs("trazabilidad_cita").size)
    }

    @Test
    fun resumenCuentaColeccionesEstadosYSoloSumaLoPagado() = runBlocking<Unit> {
        abrir()
        datos.guardarPago(null, "u", 1000.0, "PAGADO", "a")
        // Lowercase pagado does not count as paid, so only the 1000 is summed.
        datos.guardarPago(null, "u", 500.0, "pagado", "b")
        datos.crearCita("u", "m", "s1", manana(9), null, null, null)
        // An appointment with no estado is grouped under the empty key.
        db.collection("cita").add(mapOf("id_propietario" to "u")).await()
        val r = datos.resumen()
        assertEquals(2, r.pagos)
        assertEquals(1000.0, r.pagosCobrados, 0.0)
        assertEquals(mapOf("PENDIENTE" to 1, "" to 1), r.citasPorEstado)
        // Only the two services from the default data are counted.
        assertEquals(2, r.servicios)
    }

    @Test
    fun guardarCreaSinIdActualizaConIdYElPagoLlevaFechaSoloSiEstaPagado() = runBlocking<Unit> {
        abrir()
        // A null id creates a document, and a paid one gets fecha_pago.
        datos.guardarPago(null, "u", 1000.0, "PAGADO", "a")
        val pago = docs("pago").single().id
        assertNotNull(doc("pago", pago).getTimestamp("fecha_pago"))
        // Passing the id updates the same document, and as PENDIENTE it loses fecha_pago.
        datos.guardarPago(pago, "u", 1000.0, "PENDIENTE", "a")
        assertEquals(1, docs("pago").size)
        assertNull(doc("pago", pago).getTimestamp("fecha_pago"))
        // An empty id adds a third service, while s1 overwrites the existing one.
        datos.guardarServicio("", "Baño", 10.0, 30)
        datos.guardarServicio("s1", "Consulta", 50.0, 60)
        assertEquals(3, docs("servicio").size)
        assertEquals("Consulta", doc("servicio", "s1").getString("nombre"))
    }

    @Test
    fun asignarCitaSoloMueveLaAgendaConFecha() = runBlocking<Unit> {
        abrir()
        datos.crearCita("u", "m", "s1", manana(9), null, null, null)
        val cita = docs("cita").single().id
        // Without a date the agenda block is not touched, so it has no provider yet.
        datos.asignarCita(cita, "u", "vet", "ASIGNADA", null, "admin1")
        assertNull(doc("agenda", cita).getString("id_proveedor"))
        // With a date the block takes the provider and the new start. Each call adds a trace step.
        datos.asignarCita(cita, "u", "vet", "CONFIRMADA", manana(11), "admin1")
        assertEquals("vet", doc("agenda", cita).getString("id_proveedor"))
        assertEquals(Timestamp(manana(11)), doc("agenda", cita).getTimestamp("inicio"))
        assertEquals(listOf("PENDIENTE", "ASIGNADA", "CONFIRMADA"), datos.trazabilidad("u", cita).map { it.estado })
        // Assigning an unknown appointment throws.
        assertThrows(IllegalStateException::class.java) { runBlocking { datos.asignarCita("x", "u", "vet", "ASIGNADA", null, "a") } }
    }

    @Test
    fun marcarOrigenSoloMueveElDestinoConAmbasCoordenadasYElTratamientoTomaElDueno() = runBlocking<Unit> {
        abrir()
        datos.crearCita("u", "m", "s1", manana(9), "Calle 1", 1.0, 2.0)
        val cita = docs("cita").single().id
        // Only the destination latitude is given, so the stored destination stays as it was
        // created.
        datos.marcarOrigenRuta(cita, "Origen", 3.0, 4.0, 5.0, latDestino = 9.0)
        assertEquals(1.0, doc("ruta_desplazamiento", cita).getDouble("lat")!!, 0.0)
        // With both coordinates given, the destination moves.
        datos.marcarOrigenRuta(cita, "Origen", 3.0, 4.0, 5.0, 9.0, 8.0)
        assertEquals(8.0, doc("ruta_desplazamiento", cita).getDouble("lng")!!, 0.0)
        // The owner comes from the appointment rather than an argument, and saving the treatment
        // finishes the appointment.
        datos.guardarTratamiento(cita, null, "vet", "d", "t", "r")
        assertEquals("u", doc("atencion", cita).getString("id_propietario"))
        assertEquals("FINALIZADA", doc("cita", cita).getString("estado"))
        // 0.1 degrees of longitude at the equator is about 11.12 km, shown as 11.1. 0.1005 degrees
        // is about 11.17 km, which rounds to 11.2.
        assertEquals(11.1, Ubicacion.distanciaKm(0.0, 0.0, 0.0, 0.1), 0.0)
        assertEquals(11.2, Ubicacion.distanciaKm(0.0, 0.0, 0.0, 0.1005), 0.0)
    }

    @Test
    fun geocodigoLlevaDireccionAPuntoYPuntoADireccion() = runBlocking<Unit> {
        abrir()
        assertEquals(4.653516 to -74.067024, Geocodigo.buscar("Calle 94 # 75-8, Chapinero"))
        // An address the geocoder cannot find gives null rather than an error.
        assertNull(Geocodigo.buscar("Calle que no existe 999"))
        // The reverse lookup turns a point into an address text.
        assertEquals("Calle 94, 75-8, Chapinero, Bogotá", Geocodigo.direccion(4.6535, -74.0670))
    }

    @Test
    fun textosDeFechaEdadYMoneda() {
        val fecha = Date(1_700_000_000_000)
        val texto = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", java.util.Locale.US).format(fecha)
        // fechaDeTexto reads ISO text with an offset back to the same instant; empty text gives
        // null.
        assertEquals(fecha, fechaDeTexto(texto))
        assertNull(fechaDeTexto(""))
        assertEquals("-", fechaLegible(null))
        // Rounded to whole pesos with dots between thousands: 1234567.8 becomes 1.234.568.
        assertEquals("$ 1.234.568", pesos(1234567.8))
        val hace = java.util.Calendar.getInstance().apply { add(java.util.Calendar.MONTH, -13) }
        // A birth date 13 months ago reads as one year and one month.
        assertEquals("1 año y 1 mes", textoEdad(java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(hace.time)))
    }
}
