/*
 * Builds the rows of a scoring-result lazy list. The class is itself a function over
 * LazyListScope, so an instance can be passed wherever LazyColumn content is expected. It adds the
 * result cards, the conditional sections and the finish button in a fixed order. All cards share
 * one State holder, but whether each optional section appears is decided once, from the value
 * current when invoke runs.
 */
package com.drabevel.collector.ui.screens.scoring

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.drabevel.collector.domain.extractos.ExtractosValidation
import com.drabevel.collector.domain.scoring.ScoringResult

/**
 * The colors and the finish callback are fixed at construction, while scoringResult is a State
 * whose value the item composables read when they compose.
 */
internal class ScoringResultLazyContent(
    private val validation: ExtractosValidation?,
    private val primaryGreen: Color,
    private val scoringResult: State<ScoringResult?>,
    private val warningOrange: Color,
    private val onFinish: () -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyListScope: LazyListScope) {
        // Items appear in the order they are added: score, amount, details, the optional
        // sections, verification, button, spacer.
        lazyListScope.item { scoreCard(validation, primaryGreen, scoringResult) }
        lazyListScope.item { amountCard(primaryGreen, scoringResult) }
        lazyListScope.item { scoringDetails(scoringResult) }
        // Optional sections are only shown when the result has data for them
        if (scoringResult.value!!.economicProfile != null) {
            lazyListScope.item { economicProfile(primaryGreen, scoringResult) }
        }
        // A list section is added only when the list is non-empty. For example, with zero risks
        // found there is no risk card, and verification directly follows positive factors.
        if (!scoringResult.value!!.positiveFactors.isEmpty()) {
            lazyListScope.item { positiveFactors(primaryGreen, scoringResult) }
        }
        if (!scoringResult.value!!.risksFound.isEmpty()) {
            lazyListScope.item { riskFactors(warningOrange, scoringResult) }
        }
        lazyListScope.item { verificationCard(scoringResult) }
        lazyListScope.item {
            // Clicking only calls onFinish; this button does not change scoringResult.
            Button(
                onClick = onFinish,
                modifier = Modifier.fillMaxWidth().height(56.dp),
                colors = ButtonDefaults.buttonColors(containerColor = primaryGreen)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.CheckCircle, "Finalizar", tint = androidx.compose.ui.graphics.Color.White)
                    androidx.compose.foundation.layout.Spacer(Modifier.width(8.dp))
                    Text("Solicitud Procesada", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = androidx.compose.ui.graphics.Color.White)
                }
            }
        }
        // Adds 32 dp of blank space after the button at the end of the list.
        lazyListScope.item { androidx.compose.foundation.layout.Spacer(Modifier.height(32.dp)) }
    }
}
