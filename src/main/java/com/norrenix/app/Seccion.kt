/*
 * Defines the fixed set of navigable sections, each carrying its display titulo.
 */
package com.norrenix.app

/**
 * The titulo label can differ from the constant name; for example, CUENTA carries Mi cuenta.
 */
enum class Seccion(val titulo: String) {
    INICIO("Inicio"),
    MASCOTAS("Mascotas"),
    SERVICIOS("Servicios"),
    PLANES("Planes"),
    CITAS("Citas"),
    CUENTA("Mi cuenta"),
    PANEL("Panel"),
    USUARIOS("Usuarios"),
    MAS("Mas opciones"),
    PROVEEDORES("Proveedores"),
    SUSCRIPCIONES("Suscripciones"),
    TRATAMIENTOS("Tratamientos"),
    PAGOS("Pagos"),
    RUTAS("Rutas"),
    EVENTOS("Eventos"),
    PROMOCIONES("Promociones")
}
