/*
 * Reports whether Firebase could be initialized for this app, returning false when initialization
 * throws.
 */
package com.norrenix.app

import android.content.Context
import com.google.firebase.FirebaseApp

object Config {
    fun disponible(context: Context): Boolean {
        return try {
            FirebaseApp.initializeApp(context.applicationContext) != null
        } catch (_: Exception) { false }
    }
}
