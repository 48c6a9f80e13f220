/*
 * Shows the risks found in the current scoring result as a FactorsCard in a lazy list, with a
 * fixed heading and the warning orange color.
 */
package com.drabevel.collector.ui.screens.scoring

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

import com.drabevel.collector.domain.scoring.ScoringResult

class RisksFoundItem (
    private val warningOrange: Color,
    private val scoringResult: State<ScoringResult?>
) {
    @Composable
    fun LazyItemScope.Content() {
        // Same card as the positive factors item, fed risksFound instead; !! throws if the state
        // still holds null.
        FactorsCard("\u26a0\ufe0f Puntos de Atenci\u00f3n", scoringResult.value!!.risksFound, warningOrange)
    }

}
