/*
 * Draws the row of a lazy list for the Seccion at a given index. The row is a white card with a
 * thin border and no elevation, holding an icon tile, the title and a trailing arrow. Tapping
 * anywhere on the card passes that Seccion to onElegir. An instance is built once with the list
 * and callback, then invoked for each index inside a LazyItemScope.
 */
package com.norrenix.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class PantallaMasOpcionesItem(
    private val items: List<Seccion>,
    private val onElegir: (Seccion) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        with(scope) {
            // index must lie within items, or the lookup throws IndexOutOfBoundsException.
            val seccion = items[index]
            Card(
                Modifier
                    .fillMaxWidth()
                    .clickable { onElegir(seccion) },
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
                border = BorderStroke(1.dp, Color(0xFFE4E9F2))
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A 38dp tile filled with AzulClaro, with the 22dp icon centred in it.
                    Box(
                        Modifier
                            .size(38.dp)
                            .background(AzulClaro),
                        contentAlignment = Alignment.Center
                    ) {
                        // iconoDe chooses the drawable resource for the Seccion; the null
                        // description keeps the icon out of accessibility announcements.
                        Icon(
                            painter = painterResource(iconoDe(seccion)),
                            contentDescription = null,
                            modifier = Modifier.size(22.dp),
                            tint = Azul
                        )
                    }
                    Spacer(Modifier.width(12.dp))
                    // weight(1f) gives the title all the width left after the tile, the 12dp
                    // spacer and the arrow, which pushes the arrow to the end.
                    Text(
                        text = seccion.titulo,
                        modifier = Modifier.weight(1f),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium
                    )
                    // The trailing arrow uses the Gris tint and has no content description.
                    Icon(Icons.Filled.ArrowForward, null, tint = Gris)
                }
            }
        }
    }
}
