/*
 * Adds four filter chips (All, Income, Expenses and Balance) to a lazy list, each as its own item.
 * A chip shows as selected when uiState's selectedFilter equals its TransactionFilter, and a click
 * passes that filter to viewModel.filterTransactions.
 */
package com.drabevel.collector.ui.screens.transactions

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

/**
 * As a LazyListScope extension, this can only be called from a lazy list's content block, so the
 * chips scroll along with that list's other items.
 */
fun LazyListScope.transactionFilterChips(
    primaryColor: Color,
    uiState: State<TransactionsUiState>,
    viewModel: TransactionsViewModel
) {
    // Reading uiState.value inside the item lambda ties each chip to the state, so a new
    // selectedFilter recomposes the chips.
    item {
        FilterChip(
            selected = uiState.value.selectedFilter == TransactionFilter.ALL,
            onClick = { viewModel.filterTransactions(TransactionFilter.ALL) },
            label = { Text("All") },
            colors = FilterChipDefaults.filterChipColors(
                selectedContainerColor = primaryColor,
                selectedLabelColor = Color.White
            )
        )
    }

    item {
        FilterChip(
            selected = uiState.value.selectedFilter == TransactionFilter.INCOME,
            onClick = { viewModel.filterTransactions(TransactionFilter.INCOME) },
            label = { Text("Income") },
            colors = FilterChipDefaults.filterChipColors(
                selectedContainerColor = primaryColor,
                selectedLabelColor = Color.White
            )
        )
    }

    item {
        FilterChip(
            selected = uiState.value.selectedFilter == TransactionFilter.EXPENSES,
            onClick = { viewModel.filterTransactions(TransactionFilter.EXPENSES) },
            label = { Text("Expenses") },
            colors = FilterChipDefaults.filterChipColors(
                selectedContainerColor = primaryColor,
                selectedLabelColor = Color.White
            )
        )
    }

    item {
        // Only the chip matching selectedFilter gets primaryColor and a white label; the other
        // three keep the default unselected colors.
        FilterChip(
            selected = uiState.value.selectedFilter == TransactionFilter.BALANCE,
            onClick = { viewModel.filterTransactions(TransactionFilter.BALANCE) },
            label = { Text("Balance") },
            colors = FilterChipDefaults.filterChipColors(
                selectedContainerColor = primaryColor,
                selectedLabelColor = Color.White
            )
        )
    }
}
