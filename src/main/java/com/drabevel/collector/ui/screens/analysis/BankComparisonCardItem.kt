/*
 * Adapts the bank comparison State to a lazy-list item that draws BankComparisonCard with the
 * accent colour.
 */
package com.drabevel.collector.ui.screens.analysis

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

internal class BankComparisonCardItem(private val primaryGreen: Color, private val bankComparison: State<List<BankData>>) {
    @Composable
    fun LazyItemScope.Content() {
        // Reading value inside the composable lets the card recompose when the list changes.
        BankComparisonCard(bankComparison.value, primaryGreen)
    }
}
