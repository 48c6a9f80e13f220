package com.drabevel.collector.ml

/**
 * Modelo que representa las características de los movimientos bancarios
 */
data class TransactionFeatures(
    val avgMonthlyIncome: Double,
    val avgMonthlyExpenses: Double,
    val incomeStability: Double,
    val expenseStability: Double,
    val transactionFrequency: Int,
    val avgTransactionSize: Double,
    val maxSingleTransaction: Double,
    val incomeToExpenseRatio: Double,
    val monthsCovered: Int,
    val hasGaps: Boolean,
    val seasonalityScore: Double,
    val avgBalance: Double,
    val minBalance: Double,
    val balanceVolatility: Double
)
