/*
 * Records a subscription to a plan by id; fechaFin may be null.
 */
package com.norrenix.app

data class Suscripcion(val id: String, val idPlan: String, val fechaFin: String?, val estado: String)
