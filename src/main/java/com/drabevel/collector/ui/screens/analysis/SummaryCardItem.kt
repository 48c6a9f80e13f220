/*
 * Adapts a fixed AnalysisSummary to a lazy-list item by passing it, with the accent colour, to
 * SummaryCard; it holds no State.
 */
package com.drabevel.collector.ui.screens.analysis

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class SummaryCardItem(private val summary: AnalysisSummary, private val primaryGreen: Color) {
    @Composable
    fun LazyItemScope.Content() {
        SummaryCard(summary, primaryGreen)
    }
}
