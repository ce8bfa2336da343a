package com.norrenix.app

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start: MainActivity under Robolectric with the stand-ins, used by lines on standard
 * input (ver, tocar TEXTO, escribir ETIQUETA = VALOR, ubicacion LAT LNG, camara, captura FILE.png, salir).
 * Not a test: surefire does not pick it up; consola.sh runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Consola {
    @Test
    fun sesion() {
        val actividad = Ui.iniciar()
        val entrada = System.`in`.bufferedReader()
        println("Norrenix listo. Ordenes: ver | tocar TEXTO | escribir ETIQUETA = VALOR | ubicacion LAT LNG | camara | captura FILE.png | salir")
        while (true) {
            val linea = entrada.readLine()?.trim() ?: break
            if (linea.isEmpty()) continue
            println("> $linea")
            val orden = linea.substringBefore(" ")
            val resto = linea.substringAfter(" ", "").trim()
            try {
                when (orden) {
                    "ver" -> Ui.pantalla().forEach { println("  $it") }
                    "tocar" -> Ui.tocar(resto)
                    "escribir" -> Ui.escribir(resto.substringBefore("=").trim(), resto.substringAfter("=", "").trim())
                    "ubicacion" -> resto.split(" ").filter { it.isNotBlank() }.let { Ui.ubicacion(it[0].toDouble(), it[1].toDouble()) }
                    "camara" -> Ui.camara(actividad)
                    "captura" -> Ui.captura(actividad, File(resto)).also { println("  guardada en $resto") }
                    "salir" -> return
                    else -> println("  Orden desconocida: $orden")
                }
            } catch (e: Exception) {
                println("  ${e.message ?: e}")
            }
        }
    }
}
