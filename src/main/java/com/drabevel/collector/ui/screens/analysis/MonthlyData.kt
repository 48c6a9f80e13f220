/*
 * Holds one month's income, expenses, balance and transaction count as an immutable value.
 */
package com.drabevel.collector.ui.screens.analysis

data class MonthlyData(
    val month: String,
    val income: Double,
    val expenses: Double,
    val balance: Double,
    val transactionCount: Int
)
