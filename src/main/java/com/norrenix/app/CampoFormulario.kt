package com.norrenix.app

/** Representa un campo del formulario. */
data class CampoFormulario(
    val clave: String,
    val etiqueta: String,
    val valor: String = "",
    val tipo: TipoCampo = TipoCampo.TEXTO,
    val opciones: List<Pair<String, String>> = emptyList(),
    val requerido: Boolean = false,
)
