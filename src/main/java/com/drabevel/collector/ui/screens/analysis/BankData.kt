package com.drabevel.collector.ui.screens.analysis

// ─── Модели данных ─────────────────────────────────────────

data class BankData(
    val name: String,
    val totalIncome: Double,
    val totalExpenses: Double,
    val transactionCount: Int,
    val statementCount: Int,
    val avgBalance: Double
)
