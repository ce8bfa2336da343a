/*
 * Immutable plan record holding price, validity length in days and status text.
 */
package com.norrenix.app

data class Plan(
    val id: String,
    val nombre: String,
    val precio: Double,
    val vigenciaDias: Int,
    val estado: String
)
