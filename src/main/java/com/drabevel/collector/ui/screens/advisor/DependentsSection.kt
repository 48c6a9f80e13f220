/*
 * Renders the dependents step of the advisor form: a caption, a row of chips for 0 through 4
 * dependents, and an estimated base spending line. Both the chips and the amount read dependientes
 * from the shared form state. A chip tap passes its count to the view model, whose update
 * recomposes this content.
 */
package com.drabevel.collector.ui.screens.advisor

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.drabevel.collector.ui.screens.extractos.PrimaryColor
import com.drabevel.collector.ui.screens.extractos.Slate500

/**
 * Holds no state of its own; it only keeps the form state to read and the view model to write
 * through.
 */
internal class DependentsSection(
    private val state: State<AdvisorFormState>,
    private val viewModel: AdvisorFormViewModel
) {
    operator fun invoke(): @Composable ColumnScope.() -> Unit = {
        Text("Número de dependientes económicos (hijos, pareja, padres)", style = MaterialTheme.typography.bodySmall, color = Slate500)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each pair maps a stored count to its chip label. A chip is selected only when
            // dependientes equals its number exactly, so a stored 5 would leave every chip
            // unselected.
            listOf(0 to "Solo", 1 to "1 Dep.", 2 to "2 Dep.", 3 to "3 Dep.", 4 to "4+ Dep.").forEach { (depCount, label) ->
                FilterChip(
                    selected = state.value.dependientes == depCount,
                    onClick = { viewModel.updateDependientes(depCount) },
                    label = { Text(label) },
                    colors = FilterChipDefaults.filterChipColors(selectedContainerColor = PrimaryColor, selectedLabelColor = Color.White)
                )
            }
        }
        AnimatedVisibility(visible = true) {
            // Estimated base spending by number of dependents
            val baseAmount = when (state.value.dependientes) { 0 -> "Bs 1,000"; 1 -> "Bs 1,700"; 2 -> "Bs 2,300"; 3 -> "Bs 2,700"; else -> "Bs 3,200" }
            // The else branch covers 4 and any other value, so a count of 7 or -1 still shows Bs
            // 3,200.
            Text("Gasto base estimado: $baseAmount (canasta familiar Bolivia 2026)", style = MaterialTheme.typography.labelSmall, color = Slate500, modifier = Modifier.padding(top = 4.dp))
        }
    }
}
