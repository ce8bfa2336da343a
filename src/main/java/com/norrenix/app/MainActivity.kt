package com.norrenix.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sin Firebase la app no puede iniciar sesion ni leer datos.
        val disponible = Config.disponible(this)
        setContent {
            MaterialTheme {
                if (disponible) App()
                else Text("Firebase no esta disponible en este dispositivo.", Modifier.padding(24.dp), color = Rojo)
            }
        }
    }
}
