/*
 * Shows the current scoring result in a lazy list through VerificationCard, with no color passed.
 */
package com.drabevel.collector.ui.screens.scoring

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.drabevel.collector.domain.scoring.ScoringResult

class VerificationCardItem (
    private val scoringResult: State<ScoringResult?>
) {
    @Composable
    fun LazyItemScope.Content() {
        // Needs a non-null result in the state at composition, or !! throws.
        VerificationCard(scoringResult.value!!)
    }

}
