/*
 * Builds the analysis screen's lazy list, adding each card only when its data is present, in a
 * fixed order, then a bottom spacer.
 */
package com.drabevel.collector.ui.screens.analysis

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

internal class AnalysisListContent(
    private val summaryState: State<AnalysisSummary?>,
    private val primaryGreen: Color,
    private val monthlyData: State<List<MonthlyData>>,
    private val categoryData: State<List<CategoryData>>,
    private val bankComparison: State<List<BankData>>
) : Function1<LazyListScope, Unit> {
    override fun invoke(listScope: LazyListScope) {
        // The summary is read once here and passed as a plain value, while the other cards get
        // their State and read it inside their own Content.
        val summary = summaryState.value
        if (summary != null) {
            listScope.item {
                with(SummaryCardItem(summary, primaryGreen)) {
                    Content()
                }
            }
        }

        // An empty list leaves the card out entirely rather than showing an empty chart.
        if (monthlyData.value.isNotEmpty()) {
            listScope.item {
                with(MonthlyChartCardItem(primaryGreen, monthlyData)) {
                    Content()
                }
            }
        }

        if (categoryData.value.isNotEmpty()) {
            listScope.item {
                with(CategoryCardItem(primaryGreen, categoryData)) {
                    Content()
                }
            }
        }

        if (bankComparison.value.isNotEmpty()) {
            listScope.item {
                with(BankComparisonCardItem(primaryGreen, bankComparison)) {
                    Content()
                }
            }
        }

        // The spacer is always added, so the list has at least one item even when the summary is
        // null and every list is empty.
        listScope.item(content = AnalysisComposables.bottomSpacer)
    }
}
