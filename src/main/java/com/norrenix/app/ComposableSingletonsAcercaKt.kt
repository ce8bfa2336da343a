/*
 * Holds ready-made composable lambdas as vals of one object, so callers can pass the same lambda
 * instance as a slot on every recomposition. The three lambdas are a white back-arrow icon, a
 * block of three presentation paragraphs, and a technology heading followed by a wrapping row of
 * labelled chips. They share no state, and none of them adds an outer container, so the caller's
 * layout decides where and how their content is placed.
 */
package com.norrenix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.SuggestionChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ComposableSingletonsAcercaKt {
    /**
     * The bare Modifier leaves size and placement to the caller's slot. The Volver description is
     * the text that accessibility services announce for the icon.
     */
    internal val iconoVolver: @Composable () -> Unit = {
        Icon(imageVector =
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Volver", tint = Color.White, modifier =
            Modifier
            )
    }

    /**
     * The three Parrafo calls run in order, with 10.dp spacers only between them, so there is no
     * gap before the first or after the last. The lambda emits siblings without wrapping them, so
     * vertical stacking depends on the caller's parent layout.
     */
    internal val parrafosPresentacion: @Composable () -> Unit = {
        Parrafo(
            texto = "Soy Marta Ruiz, AI Engineer especializado en disenar herramientas y plataformas que combinan inteligencia humana e inteligencia artificial para ampliar las capacidades de los equipos de desarrollo.")
        Spacer(modifier = Modifier.height(10.dp))
        Parrafo(texto= "Construyo plataformas B2B, Micro-SaaS y herramientas de ingenieria de software principalmente sobre .NET/C#, arquitecturas web y serverless, con especial interes en sistemas local-first y aplicaciones donde la IA puede trabajar directamente sobre el entorno y los datos del usuario.")
        Spacer(modifier = Modifier.height(10.dp))
        Parrafo(texto= "La IA no deberia limitarse a generar codigo: debe comprender el proyecto, conservar su contexto y participar en su evolucion de forma trazable. Ese principio esta en accion en herramientas como Condor y en las soluciones empresariales de Nexaria para automatizar cargas masivas de datos.")
    }

    /**
     * The opt-in is required because FlowRow is marked ExperimentalLayoutApi. The heading and the
     * row are emitted as two siblings, so this lambda also relies on the caller's parent to stack
     * them.
     */
    @OptIn(ExperimentalLayoutApi::class)
    internal val pilaTecnologica: @Composable () -> Unit = {
        Text(text="Pila tecnologica", color = AzulApp, fontWeight =
            FontWeight.SemiBold, style =
            MaterialTheme.typography.titleMedium)
        FlowRow(modifier =
            Modifier.padding(top = 10.dp), horizontalArrangement =
            Arrangement.spacedBy(space = 8.dp), verticalArrangement =
            Arrangement.spacedBy(space = 8.dp),
            maxItemsInEachRow = Int.MAX_VALUE) {
            // With maxItemsInEachRow set to Int.MAX_VALUE, only the available width decides
            // wrapping. Chips fill a row with 8.dp between them, then the next row starts 8.dp
            // lower. Each of the twelve strings becomes one chip, in list order.
            listOf(
                ".NET C#", "ASP.NET Core", "PostgreSQL",
                "Supabase", "Kotlin", "Android SDK", "Python",
                "Ollama", "SignalR", "Git", "Firebase", "Google Cloud Run"
            ).forEach {
                // onClick does nothing, so each chip acts only as a label. enabled = true just
                // selects the enabled border colour, BordeApp.
                SuggestionChip(
                    onClick={},
                    label={
                        Text(
                            text = it, fontSize = 13.sp
                        )
                    },
                    shape = RoundedCornerShape(10.dp),
                    colors=SuggestionChipDefaults.suggestionChipColors(
                        containerColor = AzulClaroApp, labelColor = Color(0xFF1A1A1A)
                    ),
                    border=SuggestionChipDefaults.suggestionChipBorder(
                        enabled = true, borderColor = BordeApp
                    )
                )
            }
        }
    }
}
