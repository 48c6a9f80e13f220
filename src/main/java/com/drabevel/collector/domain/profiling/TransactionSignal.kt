/*
 * Read-only summary of transaction activity: daily average, typical amount, range text, active
 * days and estimated monthly income.
 */
package com.drabevel.collector.domain.profiling

data class TransactionSignal(
    val dailyAverage: Double,
    val avgAmount: Double,
    val amountRange: String,
    val activeDaysPerMonth: Int,
    val monthlyEstimatedIncome: Double,
)
