/*
 * Drives the admin side of the app end to end through the UI helpers Ui.tocar and Ui.escribir, and
 * checks results with ve and the stored documents from docs and doc. Every test starts with
 * admin(), which registers the owner Pedro Perez, signs out and signs in with the admin account,
 * so the owner exists as a user to pick in forms. Modules outside the main tabs are reached
 * through modulo(). Some tests seed data directly through datos inside runBlocking before touching
 * the screens.
 */
package com.norrenix.app

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class AdminTest : Prueba() {

    private fun admin() {
        abrir()
        registrar("Pedro Perez", "pedro@correo.test")
        Ui.tocar("Cerrar sesion")
        entrar("admin@norrenix.test", "admin123")
    }

    /**
     * Every module except the main tabs opens from the "Mas opciones" menu, so the menu must be on
     * screen when this is called.
     */
    private fun modulo(nombre: String) {
        Ui.tocar("Mas opciones")
        Ui.tocar(nombre)
    }

    /** Fills the open form: "Label=value" types, a bare word taps that option. */
    private fun llenar(vararg pasos: String) = pasos.forEach {
        // The split is at the first "=", so "Descuento=50%" types "50%" into the "Descuento"
        // field, and any later "=" stays in the value.
        if ("=" in it) Ui.escribir(it.substringBefore("="), it.substringAfter("=")) else Ui.tocar(it)
    }

    @Test
    fun panelMuestraLasCifrasYCambiaTrasUnaEdicion() {
        admin()
        // Reading the figures before and after an edit shows that the panel is recomputed:
        // "Servicios" goes from 2 to 3 after one new service is saved.
        ve("Usuarios: 2", "Servicios: 2", "Pagos cobrados: $ 0")
        Ui.tocar("Servicios")
        Ui.tocar("Nueva")
        llenar("Nombre=Baño", "Precio=25000", "Duracion (min)=45")
        Ui.tocar("Guardar")
        Ui.tocar("Volver")
        Ui.tocar("Panel")
        ve("Servicios: 3")
    }

    @Test
    fun masOpcionesAbreCadaModuloYVuelve() {
        admin()
        // Each of the ten modules must show its own name and a "Volver" button, and "Volver" must
        // lead back to the screen that holds "Mas opciones". Otherwise the next modulo() call
        // cannot find the menu.
        for (m in listOf("Proveedores", "Mascotas", "Servicios", "Planes", "Suscripciones", "Tratamientos", "Pagos", "Rutas", "Eventos", "Promociones")) {
            modulo(m)
            ve(m, "Volver")
            Ui.tocar("Volver")
            ve("Mas opciones")
        }
    }

    @Test
    fun cadaListaCreaYEditaPorSuFormulario() {
        admin()
        val casos = listOf(
            Triple("Mascotas", listOf("Nombre=Toby", "Especie=perro", "Pedro Perez"), "Dueno: Pedro Perez"),
            Triple("Planes", listOf("Nombre=Plan Oro", "Precio=150000", "Vigencia (dias)=60", "ACTIVO"), "$ 150.000  |  60 dias"),
            Triple("Suscripciones", listOf("Pedro Perez", "Plan Básico", "ACTIVA"), "Plan: Plan Básico"),
            Triple("Pagos", listOf("Pedro Perez", "Monto=90000", "PAGADO", "Referencia=R-1"), "Referencia: R-1"),
            Triple("Eventos", listOf("Nombre=Feria", "Fecha=2026-12-24", "Descripcion=Adopciones"), "Adopciones"),
            Triple("Promociones", listOf("Nombre=Baño 2x1", "Descuento=50%", "Fecha=2026-12-01"), "2026-12-01  50%"),
        )
        // Each Triple holds the module, its form steps, and a piece of text that the saved row
        // must show. The loop returns with "Volver" after each case, so modulo() starts again from
        // the menu.
        for ((lista, pasos, fila) in casos) {
            modulo(lista)
            Ui.tocar("Nueva")
            llenar(*pasos.toTypedArray())
            Ui.tocar("Guardar")
            ve(fila)
            Ui.tocar("Volver")
        }
        modulo("Promociones")
        Ui.tocar("Baño 2x1")
        llenar("Descuento=30%")
        Ui.tocar("Guardar")
        ve("2026-12-01  30%")
        // Editing the promotion through its row must update the existing document rather than add
        // a second one, so the count stays at 1.
        assertEquals(1, docs("promociones").size)
        Ui.tocar("Volver")
        Ui.tocar("Usuarios")
        Ui.tocar("Pedro Perez")
        llenar("Documento=CC 10", "INACTIVO")
        Ui.tocar("Guardar")
        ve("Documento: CC 10", "INACTIVO")
    }

    @Test
    fun requeridoVacioONumeroIlegibleNoGuardan() {
        admin()
        modulo("Servicios")
        Ui.tocar("Nueva")
        // "Nombre" is left out on purpose, so the first save fails on the required-field check.
        llenar("Precio=10", "Duracion (min)=30")
        Ui.tocar("Guardar")
        ve("Nombre: es obligatorio.")
        llenar("Nombre=Corte", "Duracion (min)=media hora")
        Ui.tocar("Guardar")
        ve("Duracion (min): escribe un numero entero.")
        // The count is still 2 after both rejected saves, so neither the missing name nor the
        // non-integer duration wrote a service.
        assertEquals(2, docs("servicio").size)
    }

    @Test
    fun proveedorNuevoRecibeUnaCitaAsignadaConSuTraza() {
        admin()
        val dueno = uid("pedro@correo.test")
        runBlocking {
            datos.guardarMascota(dueno, null, "Firulais", "perro", "", null, null)
            datos.crearCita(dueno, docs("mascota").single().id, "s1", manana(10), "Calle 1", null, null)
        }
        Ui.tocar("Usuarios")
        Ui.tocar("Pedro Perez")
        // Pedro is given the PROVEEDOR role before the provider form is filled in with his name.
        Ui.tocar("PROVEEDOR")
        Ui.tocar("Guardar")
        modulo("Proveedores")
        Ui.tocar("Nueva")
        llenar("Pedro Perez", "Tarjeta profesional=TP-77", "Especialidad=Felinos")
        Ui.tocar("Guardar")
        ve("Felinos  |  T.P. TP-77")
        Ui.tocar("Volver")
        Ui.tocar("Citas")
        Ui.tocar("Asignar")
        llenar("Pedro Perez", "CONFIRMADA")
        Ui.tocar("Guardar")
        ve("Veterinario: Pedro Perez", "CONFIRMADA")
        Ui.tocar("Trazabilidad")
        ve("Por: Ana Admin")
        val cita = docs("cita").single()
        // Assigning the appointment writes the same provider id on both the cita document and the
        // agenda document with the same id. Here that id is Pedro's uid, because the owner was
        // also made the provider.
        assertEquals(dueno, cita.getString("id_proveedor"))
        assertEquals(dueno, doc("agenda", cita.id).getString("id_proveedor"))
    }

    @Test
    fun rutasYTratamientosSeListan() {
        admin()
        val dueno = uid("pedro@correo.test")
        runBlocking {
            // The pet id "m" is passed as given; no pet document is created for it.
            datos.crearCita(dueno, "m", "s1", manana(10), "Calle 1", null, null)
            val cita = docs("cita").single().id
            datos.marcarOrigenRuta(cita, "Carrera 7", 4.6, -74.0, 3.2)
            datos.guardarTratamiento(cita, null, "admin1", "Sano", "Ninguno", "Agua")
        }
        modulo("Rutas")
        // The distance 3.2 passed to marcarOrigenRuta is expected to appear as "3.2 km" in the
        // route list.
        ve("Calle 1", "Origen: Carrera 7", "3.2 km")
        Ui.tocar("Volver")
        modulo("Tratamientos")
        ve("Ana Admin", "Veterinario", "Diagnóstico: Sano")
    }
}
