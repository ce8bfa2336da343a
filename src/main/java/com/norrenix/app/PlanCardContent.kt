/*
 * Draws the body of one plan's card. The top row shows the plan's name, its price and duration,
 * and a button that expands or collapses the card. An expanded card lists its included services.
 * The bottom shows either an active-plan label or an acquire button. All mutable state lives in
 * MutableState holders passed in by the caller. Several cards can share seleccionado and
 * porAdquirir, so those holders coordinate the cards.
 */
package com.norrenix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class PlanCardContent(
    private val plan: Plan,
    private val planActivo: Plan?,
    private val seleccionado: MutableState<Plan?>,
    private val incluidos: MutableState<List<Pair<String, Int>>>,
    private val porAdquirir: MutableState<Plan?>
) {
    /**
     * Needs both this instance and a ColumnScope as receivers, so it can only be called from
     * inside a Column's content.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.Storefront, null, tint = Azul)
                Spacer(Modifier.width(12.dp))
                // weight(1f) takes the leftover row width, which pushes the toggle button to the
                // right edge.
                Column(Modifier.weight(1f)) {
                    Text(plan.nombre, fontWeight = FontWeight.SemiBold)
                    Text(
                        pesos(plan.precio) + " - " + plan.vigenciaDias + " dias",
                        color = Gris,
                        fontSize = 13.sp
                    )
                }
                // Tapping the selected plan clears seleccionado, and tapping another plan replaces
                // it. Example: seleccionado holds id 3, so tapping card 3 sets null and tapping
                // card 5 selects plan 5.
                TextButton(onClick = { seleccionado.value = if (seleccionado.value?.id == plan.id) null else plan }) {
                    Text(if (seleccionado.value?.id == plan.id) "Ocultar" else "Ver detalles")
                }
            }
            // Expanded details: list of services included in the plan
            if (seleccionado.value?.id == plan.id) {
                Spacer(Modifier.height(8.dp))
                // incluidos is not tied to this plan. The card shows whatever list the holder
                // contains when it expands.
                if (incluidos.value.isEmpty()) {
                    Text("Este plan no tiene servicios asociados.", color = Gris, fontSize = 13.sp)
                } else {
                    // Each pair renders as its name and count, e.g. ("A", 2) becomes "• A (x2)".
                    incluidos.value.forEach { (s, c) -> Text("\u2022 " + s + " (x" + c + ")", fontSize = 14.sp) }
                }
            }
            Spacer(Modifier.height(4.dp))
            // Plans are matched by id rather than by instance, so an equal-id copy of the plan
            // still counts as active.
            if (planActivo?.id == plan.id) {
                Text("Plan activo", color = Verde, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            } else {
                // The button only stores the plan in porAdquirir. Acting on it is left to whatever
                // reads that holder.
                TextButton(onClick = { porAdquirir.value = plan }, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsPantallasKt.botonAdquirirPlan)
            }
        }
    }
}
