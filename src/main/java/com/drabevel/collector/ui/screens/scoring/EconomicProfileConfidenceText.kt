/*
 * Renders a confidence string as small, semibold, padded text in the color the caller picks.
 */
package com.drabevel.collector.ui.screens.scoring

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class EconomicProfileConfidenceText (
    private val confidence: String,
    private val confidenceColor: Color
) {
    @Composable
    fun Content() {
        Text(
            text = confidence.replace("_", " "),
            color = confidenceColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
        )
    }

}
