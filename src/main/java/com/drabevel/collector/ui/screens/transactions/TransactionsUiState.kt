/*
 * Immutable snapshot of the transactions screen, which the view model replaces or copies on every
 * change.
 */
package com.drabevel.collector.ui.screens.transactions

import com.drabevel.collector.data.models.SmsTransaction

/**
 * Totals always cover allTransactions, never just the filtered subset.
 */
data class TransactionsUiState(
    val isLoading: Boolean = false,
    val allTransactions: List<SmsTransaction> = emptyList(),
    val filteredTransactions: List<SmsTransaction> = emptyList(),
    val selectedFilter: TransactionFilter = TransactionFilter.ALL,
    val totalIncome: Double = 0.0,
    val totalExpenses: Double = 0.0,
    val error: String? = null
)
