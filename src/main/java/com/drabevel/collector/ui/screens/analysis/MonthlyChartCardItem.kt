/*
 * Adapts the monthly State to a lazy-list item that draws MonthlyChartCard with the accent colour.
 */
package com.drabevel.collector.ui.screens.analysis

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

internal class MonthlyChartCardItem(private val primaryGreen: Color, private val monthlyData: State<List<MonthlyData>>) {
    @Composable
    fun LazyItemScope.Content() {
        // Reading value inside the composable lets the chart recompose when the list changes.
        MonthlyChartCard(monthlyData.value, primaryGreen)
    }
}
