package com.norrenix.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.google.firebase.FirebaseApp
import com.norrenix.stubs.ServidorGeocodigo
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Drives the app as a person would: what each window shows, taps, typing, and the device's answers. */
object Ui {
    /** Starts the app with the stand-ins fresh, the initial data in [datos] (JSON) and the geocoder stand-in. */
    fun iniciar(datos: String? = null): Activity {
        FirebaseApp.clearInstancesForTest()
        if (datos != null) System.setProperty("datos", File.createTempFile("datos", ".json").apply { writeText(datos) }.path)
        if (System.getProperty("geocodigo.url") == null) System.setProperty("geocodigo.url", ServidorGeocodigo.iniciar())
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { esperar() }
    }

    private fun roots(): List<RootForTest> =
        WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }.flatMap { composeRootsIn(it) }

    private fun composeRootsIn(v: View): List<RootForTest> = when (v) {
        is RootForTest -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { composeRootsIn(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun flatten(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { flatten(it) }

    private fun nodos(root: RootForTest) = flatten(root.semanticsOwner.unmergedRootSemanticsNode)

    private fun texts(n: SemanticsNode): List<String> =
        (n.config.getOrNull(SemanticsProperties.Text).orEmpty() + listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)))
            .map { it.text } + n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    private fun accionable(n: SemanticsNode): SemanticsNode? =
        generateSequence(n) { it.parent }.firstOrNull { SemanticsActions.OnClick in it.config }

    @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
    /** Lets the app settle: the main looper idle and the screen unchanged for a while (background calls done). */
    fun esperar() {
        var antes = ""
        var estable = 0
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            // As Compose's own test rules do: a layout that waits only for a draw pass is done here.
            roots().forEach { it.measureAndLayoutForTest() }
            val ahora = pantalla().joinToString("\n")
            // Background calls (the geocoder on Dispatchers.IO) keep a worker thread running.
            val ocupado = Thread.getAllStackTraces().keys.any { it.name.startsWith("DefaultDispatcher-worker") && it.state == Thread.State.RUNNABLE }
            estable = if (ahora == antes && !ocupado) estable + 1 else 0
            if (estable >= 3) return
            antes = ahora
            Thread.sleep(15)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        }
    }

    /** One line per element of every window, dialogs included: fields and buttons are marked. */
    fun pantalla(): List<String> = roots().flatMap { root ->
        val campos = mutableSetOf<SemanticsNode>()
        val etiquetas = mutableSetOf<String>()
        nodos(root).mapNotNull { n ->
            val editable = n.config.getOrNull(SemanticsProperties.EditableText)
            when {
                editable != null -> {
                    campos += flatten(n)
                    val etiqueta = flatten(n).drop(1).flatMap { texts(it) }.joinToString(" ").also { etiquetas += it }
                    "[campo] $etiqueta = $editable"
                }
                n in campos -> null
                texts(n).isEmpty() || texts(n).joinToString(" ") in etiquetas -> null
                else -> {
                    val boton = accionable(n)
                    val marca = when {
                        boton == null -> ""
                        boton.config.getOrNull(SemanticsProperties.Selected) == true -> "[elegido] "
                        else -> "[boton] "
                    }
                    marca + texts(n).joinToString(" ")
                }
            }
        }
    }

    /** The first node that [cumple], topmost window first; scrolls the lists of that window to reach it. */
    private fun buscar(cumple: (SemanticsNode) -> Boolean): SemanticsNode? {
        fun hallar() = roots().reversed().firstNotNullOfOrNull { r -> nodos(r).firstOrNull(cumple) }
        hallar()?.let { return it }
        val listas = { roots().lastOrNull()?.let { nodos(it) }.orEmpty().filter { SemanticsActions.ScrollBy in it.config } }
        listas().forEach { it.config[SemanticsActions.ScrollBy].action!!(0f, -1e6f) }
        repeat(30) {
            esperar()
            hallar()?.let { return it }
            listas().forEach { it.config[SemanticsActions.ScrollBy].action!!(0f, 600f) }
        }
        return null
    }

    /** Taps the element showing [texto], looking in the topmost window first. */
    fun tocar(texto: String) {
        val nodo = buscar { texto in texts(it) && accionable(it) != null }
            ?: throw NoSuchElementException("No hay ningún elemento que se pueda tocar con «$texto».")
        accionable(nodo)!!.config[SemanticsActions.OnClick].action!!()
        esperar()
    }

    /** Types [valor] into the field labelled [etiqueta], looking in the topmost window first. */
    fun escribir(etiqueta: String, valor: String) {
        val campo = buscar { SemanticsActions.SetText in it.config && flatten(it).drop(1).any { h -> etiqueta in texts(h) } }
            ?: throw NoSuchElementException("No hay ningún campo «$etiqueta».")
        campo.config[SemanticsActions.SetText].action!!(AnnotatedString(valor))
        esperar()
    }

    /** Gives the device the location permission and a location fix. */
    fun ubicacion(lat: Double, lng: Double) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val gestor = shadowOf(app.getSystemService(LocationManager::class.java))
        gestor.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        gestor.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 5f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        esperar()
    }

    /** Answers the pending camera request with a plain picture. */
    fun camara(actividad: Activity) {
        val sombra = shadowOf(actividad)
        val pedidos = generateSequence { sombra.nextStartedActivityForResult }.toList()
        val pedido = pedidos.lastOrNull { it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE }
            ?: throw NoSuchElementException("No hay ninguna foto pedida.")
        val foto = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.rgb(230, 140, 40)) }
        sombra.receiveResult(pedido.intent, Activity.RESULT_OK, Intent().putExtra("data", foto))
        esperar()
    }

    /** Saves what the windows show, each drawn where it stands. */
    fun captura(actividad: Activity, archivo: File) {
        val raiz = actividad.window.decorView
        val imagen = Bitmap.createBitmap(raiz.width, raiz.height, Bitmap.Config.ARGB_8888)
        val lienzo = Canvas(imagen)
        WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }.forEach { v ->
            val donde = IntArray(2).also { v.getLocationOnScreen(it) }
            lienzo.save(); lienzo.translate(donde[0].toFloat(), donde[1].toFloat()); v.draw(lienzo); lienzo.restore()
        }
        archivo.outputStream().use { imagen.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
