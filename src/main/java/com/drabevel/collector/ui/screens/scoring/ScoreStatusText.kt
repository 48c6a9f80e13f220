/*
 * Renders the status name of a scoring result as bold, padded text in the color the caller
 * chooses.
 */
package com.drabevel.collector.ui.screens.scoring

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.drabevel.collector.domain.scoring.ScoringResult

class ScoreStatusText (
    private val result: ScoringResult,
    private val statusColor: Color
) {
    @Composable
    fun Content() {
        Text(
            text = result.status.name,
            color = statusColor,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
        )
    }

}
