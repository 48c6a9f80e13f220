/*
 * Shows the current scoring result as an EconomicProfileCard item inside a lazy list, with the
 * green accent color passed through.
 */
package com.drabevel.collector.ui.screens.scoring

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

import com.drabevel.collector.domain.scoring.ScoringResult

class EconomicProfileCardItem (
    private val primaryGreen: Color,
    private val scoringResult: State<ScoringResult?>
) {
    @Composable
    fun LazyItemScope.Content() {
        // The state must already hold a result here, since !! throws on null.
        EconomicProfileCard(scoringResult.value!!, primaryGreen)
    }

}
