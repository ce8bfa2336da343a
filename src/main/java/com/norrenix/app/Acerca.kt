/*
 * Draws an about screen in Jetpack Compose: a colored top bar with a back button, then a
 * scrollable column with a photo, a name, a tagline, the installed app version, three white cards
 * and a footer line. PantallaAcerca reads the version once from the package manager. It gives each
 * contact button a click lambda that fires a view intent. TarjetaAcerca wraps each card's content,
 * and Parrafo styles the body text. The only state held is the remembered version string and the
 * scroll state, and going back is left to the caller through onVolver.
 */
package com.norrenix.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * These four colors are internal so other files in the module can share them. FondoApp is
 * private to this file.
 */
internal val AzulApp = Color(0xFF1F3864)
internal val AzulClaroApp = Color(0xFFEAEEF7)
internal val GrisApp = Color(0xFF6B7280)
internal val BordeApp = Color(0xFFDFE3EA)
/**
 * Fills the Scaffold container behind the scrolling content, so the white cards stand out against
 * it.
 */
private val FondoApp = Color(0xFFF4F6FA)

/**
 * onVolver is only invoked by the top bar's back icon, so the caller decides what going back
 * means.
 */
@Composable
fun PantallaAcerca(onVolver: () -> Unit) {
    // Read here during composition and captured by the click lambdas below, because a
    // CompositionLocal can't be read from inside an onClick callback.
    val contexto = LocalContext.current
    // remember with no keys runs this block only on first composition, so later recompositions
    // don't query the package manager again.
    val version = remember {
        // Falls back to "1.0" both when versionName is null and when getPackageInfo throws; flags
        // 0 asks for no extra package data.
        try { contexto.packageManager.getPackageInfo(contexto.packageName, 0).versionName ?: "1.0" }
        catch (e: Exception) { "1.0" }
    }

    // Abre el enlace; si no hay app que lo atienda, se ignora el fallo
    fun abrir(contexto: Context, url: String) {
        // ACTION_VIEW with a parsed URI lets the system pick a handler by scheme, so https links
        // and the mailto address reach different apps through the same call.
        runCatching { contexto.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    }

    // The content Column applies the Scaffold's relleno before verticalScroll so nothing is drawn
    // under the top bar. It applies the 20/24dp padding after it, so that spacing scrolls with the
    // content.
    Scaffold(
        topBar = {
            Row(
                modifier = Modifier.fillMaxWidth().background(AzulApp)
                    .padding(horizontal = 4.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // contentDescription gives screen readers a label for the arrow, and the white
                // tint keeps it visible on the AzulApp bar.
                IconButton(onClick = onVolver) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "Volver", tint = Color.White)
                }
                Text("Acerca de esta App...", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Medium)
            }
        },
        containerColor = FondoApp
    ) { relleno ->
        Column(
            modifier = Modifier.fillMaxSize().padding(relleno).verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Foto en rectangulo
            Image(
                painter = painterResource(id = R.drawable.luis),
                contentDescription = "Carlos Mendez",
                modifier = Modifier.size(120.dp).clip(RoundedCornerShape(24.dp))
            )

            Spacer(Modifier.height(14.dp))
            Text(text = "Carlos Mendez", color = AzulApp, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
            Text(text = "AI Engineer | Programmer | Entrepreneur", color = GrisApp, style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(8.dp))
            // Shows the remembered string: a versionName of "2.3" renders as "Version 2.3", and a
            // failed lookup shows "Version 1.0".
            Text(text = "Version $version", color = AzulApp, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium)

            Spacer(Modifier.height(18.dp))

            // Tarjeta 1: Quien soy
            TarjetaAcerca {
                // Parrafo adds no spacing and TarjetaAcerca stacks its children with
                // Arrangement.Top, so consecutive paragraphs sit directly one under another.
                Parrafo("Nexora Technologies es el brazo tecnologico de Carlos Mendez, un consultor que combina pragmatismo, programacion practica y vision de negocio al resolver problemas reales. Su objetivo es ofrecer soluciones utiles, eficientes e impactantes, ya sea desarrollando aplicaciones innovadoras o mentorizando a otros en programacion.")
                Parrafo("Con mas de 15 años de experiencia en consultoria para la banca y seguros, Nexora aporta soluciones tecnologicas a empresas ofreciendo resiliencia, seguridad y agilidad para potenciar su transformacion digital.")
                Parrafo("Una de sus especialidades es la creacion de aplicaciones moviles para Android y Windows, tanto nativas como hibridas, combinando experiencia tecnica con creatividad y enfoque en el usuario. Su trabajo se distingue por la intencion de dejar un impacto positivo, simplificar problemas complejos y asegurar estabilidad en soluciones a largo plazo.")
                Parrafo("Su meta: usar la experiencia acumulada y la vocacion por innovar para entregar aplicaciones robustas, simpaticas y relevantes que marquen la diferencia en la vida de las personas.")
            }

            // Fixed gaps between the cards; the cards themselves add no outer margin.
            Spacer(Modifier.height(20.dp))

            // Tarjeta 2: En que trabajo
            TarjetaAcerca {
                Parrafo("En 2021, junto a otros socios, inicie con NexoraSMF a desarrollar proyectos en el sector de seguros de vida y salud, y proveer consultoria tecnologica para la banca. Desde 2023, la empresa se concentra en construir y comercializar activos de software en la banca y seguros.")
                Parrafo("En mi vida profesional, me gusta ser resolutivo. He abordado diversos proyectos con notable exito y he sido reconocido en multiples ocasiones por mi desempeño. Soy un ingeniero facilmente adaptable, tanto para operar en diferentes ambientes tecnologicos, como para alternar entre patrones de diseño propios del full-stack. Valoro la innovacion y las nuevas tecnologias, lo que me permite abordar los desafios de desarrollo con versatilidad y pensamiento creativo.")
                Parrafo("Me motiva resolver problemas que le aporten bienestar a la gente y prefiero escribir codigo limpio y elegante a codigo spaghetti. Ciertamente tambien me seduce el financiamiento, pero siempre prefiero invertir en cosas que mis amigos perciban como utiles y sensatas. Me encanta andar en patineta y descubrir el mundo con mi guitarra.")
                Parrafo("Algunos afirman que cuando trabajo me involucro de lleno sin contemplaciones y que esto es cuestion de actitud. Es difícil pensar en otra cosa que no sea trabajar en un proyecto desafiante que realmente cumpla su proposito.")
            }

            Spacer(Modifier.height(20.dp))

            // Tarjeta 3: Contacto
            TarjetaAcerca {
                // This inner Column fills the card's width and centers its children, overriding
                // the start alignment of TarjetaAcerca for this card only.
                Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Contacto", color = AzulApp, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(6.dp))
                    // Three children with weight 1f each split the row into equal thirds, whatever
                    // the screen width.
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Each lambda closes over contexto and a fixed URL; a click only fires the
                        // intent and changes no state on this screen.
                        IconoContacto(R.drawable.lantonium_logo_black, "Sitio web", Modifier.weight(1f)) { abrir(contexto, "https://portafolio.example/acerca") }
                        IconoContacto(R.drawable.github, "GitHub", Modifier.weight(1f)) { abrir(contexto, "https://github.com/usuario-ejemplo") }
                        IconoContacto(R.drawable.linkedin, "LinkedIn", Modifier.weight(1f)) { abrir(contexto, "https://www.linkedin.com/in/perfil-ejemplo/") }
                    }
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                        IconoContacto(R.drawable.whatsapp, "WhatsApp", Modifier.weight(1f)) { abrir(contexto, "https://wa.me/15555550100") }
                        // The mailto scheme routes to an email app rather than a browser.
                        IconoContacto(R.drawable.outlook, "Email", Modifier.weight(1f)) { abrir(contexto, "mailto:contacto@correo.example") }
                        // The weighted Spacer fills the third slot, so these two icons keep one
                        // third each and line up under the first two icons of the row above.
                        Spacer(Modifier.weight(1f))
                    }
                    Spacer(Modifier.height(10.dp))
                    // TextAlign.Center centers each wrapped line; the Column's alignment only
                    // centers the text box as a whole.
                    Text(
                        "Si quieres conversar sobre un proyecto que tengas en mente, o simplemente intercambiar ideas sobre ingenieria de software, " +
                            "puedes escribirme a contacto@correo.example o conectarte conmigo en LinkedIn o GitHub o por WhatsApp.",
                        color = GrisApp, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall
                    )
                }
            }

            Spacer(Modifier.height(24.dp))
            // A lighter gray than GrisApp marks the footer as secondary text.
            Text(text = "© 2021–2026 Carlos Mendez. Todos los derechos reservados.", color = Color(0xFF9AA6BC), textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
        }
    }
}

// Tarjeta contenedora alineada al inicio (izquierda)
@Composable
private fun TarjetaAcerca(contenido: @Composable () -> Unit) {
    // fillMaxWidth makes all three cards as wide as the padded scrolling column.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        // contenido is a plain composable lambda, not a ColumnScope receiver, so callers can't use
        // Column-only modifiers such as weight. Their children are still stacked by this Column.
        Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Children that don't fill the width are placed at the left edge because of
            // Alignment.Start.
            contenido()
        }
    }
}

// Parrafo de texto con interlineado amplio.
@Composable
fun Parrafo(texto: String) {
    // The fixed 22sp lineHeight overrides the bodyMedium value. The color is a fixed near-black
    // rather than a theme color, so it won't follow a dark theme.
    Text(texto, color = Color(0xFF1A1A1A), lineHeight = 22.sp, style = MaterialTheme.typography.bodyMedium)
}

// Icono de contacto con etiqueta debajo.
@Composable
private fun IconoContacto(recurso: Int, etiqueta: String, modificador: Modifier = Modifier, onClick: () -> Unit) {
    // The caller's modifier, which carries the row weight, is applied before padding(6.dp), so the
    // padding falls inside the weighted slot.
    Column(
        modifier = modificador.padding(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A fixed 56dp button with 10dp content padding leaves a 36dp square for the image, so
        // every icon renders at the same size.
        Button(
            onClick = onClick,
            modifier = Modifier.size(56.dp),
            shape = RoundedCornerShape(16.dp),
            contentPadding = PaddingValues(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color.White),
            border = BorderStroke(1.dp, BordeApp)
        ) {
            // fillMaxSize stretches the drawable over that 36dp area, and etiqueta doubles as its
            // accessibility label.
            Image(painter = painterResource(id = recurso), contentDescription = etiqueta, modifier = Modifier.fillMaxSize())
        }
        Spacer(Modifier.height(4.dp))
        // The same etiqueta is shown as a visible caption under the button.
        Text(etiqueta, color = Color(0xFF1A1A1A), style = MaterialTheme.typography.labelSmall)
    }
}
