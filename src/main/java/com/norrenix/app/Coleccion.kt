/*
 * Holds the names of the data collections as compile-time string constants, so callers share one
 * spelling instead of repeating literals.
 */
package com.norrenix.app

/** Nombres de las colecciones de datos. */
object Coleccion {
    const val USUARIO = "usuario"
    const val MASCOTA = "mascota"
    const val SUSCRIPCION = "suscripcion"
    const val SERVICIO = "servicio"
    const val CITA = "cita"
    /**
     * The stored name is longer than the constant's name.
     */
    const val TRAZABILIDAD = "trazabilidad_cita"
    const val AGENDA = "agenda"
    const val PLAN = "plan"
    const val PLAN_SERVICIO = "plan_servicio"
    const val ATENCION = "atencion"
    const val EVENTOS = "eventos"
    /**
     * RUTA maps to ruta_desplazamiento, not ruta.
     */
    const val RUTA = "ruta_desplazamiento"
    const val PROMOCIONES = "promociones"
}
