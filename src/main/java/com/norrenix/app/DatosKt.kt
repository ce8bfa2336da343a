@file:JvmName("DatosKt")

package com.norrenix.app

import com.google.firebase.firestore.DocumentSnapshot

/** Lectura numérica segura de Firestore: acepta un número o un texto; si el texto no se lee
 *  directamente, se le quitan puntos y comas antes de convertirlo. */
internal fun DocumentSnapshot.numero(campo: String): Double = when (val v = get(campo)) {
    is Number -> v.toDouble()
    is String -> v.trim().toDoubleOrNull()
        ?: v.replace(".", "").replace(",", "").trim().toDoubleOrNull() ?: 0.0
    else -> 0.0
}

/**
 * Truncates toward zero, so 3.9 gives 3; text "1.234,5" loses both separators, giving 12345.
 */
internal fun DocumentSnapshot.entero(campo: String): Int = numero(campo).toInt()
