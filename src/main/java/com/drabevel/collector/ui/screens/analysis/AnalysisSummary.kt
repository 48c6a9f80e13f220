/*
 * Holds the aggregate figures for the summary card; nothing here computes them, so callers must
 * supply consistent totals.
 */
package com.drabevel.collector.ui.screens.analysis

data class AnalysisSummary(
    val totalIncome: Double,
    val totalExpenses: Double,
    val netBalance: Double,
    val totalTransactions: Int,
    val avgTransactionAmount: Double,
    val largestTransaction: Double,
    val largestTransactionDesc: String,
    val bankCount: Int,
    val monthsCovered: Int
)
