/*
 * Emits one TransactionCard item for each entry in the state's filteredTransactions; an empty list
 * adds no items.
 */
package com.drabevel.collector.ui.screens.transactions

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State

fun LazyListScope.transactionsList(uiState: State<TransactionsUiState>) {
    val filteredTransactions = uiState.value.filteredTransactions

    items(filteredTransactions) { transaction ->
        TransactionCard(transaction)
    }
}
