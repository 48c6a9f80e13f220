/*
 * Loads SMS transactions from the last 30 days into a StateFlow of screen state and filters them
 * by type. Creating the view model starts a load. loadTransactions replaces the whole state with
 * fresh lists and income and expense totals. filterTransactions only narrows the cached
 * allTransactions and never reloads. A failed load keeps the earlier lists and sets error.
 */
package com.drabevel.collector.ui.screens.transactions

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.drabevel.collector.data.collectors.SmsCollector
import com.drabevel.collector.data.models.TransactionType

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class TransactionsViewModel(application: Application) : AndroidViewModel(application) {

    private val smsCollector = SmsCollector(application)

    /**
     * Only this class writes the state; observers get the read-only uiState view.
     */
    private val _uiState = MutableStateFlow(TransactionsUiState())
    val uiState: StateFlow<TransactionsUiState> = _uiState.asStateFlow()

    init {
        loadTransactions()
    }

    fun loadTransactions() {
        viewModelScope.launch {
            try {
                // copy keeps the earlier lists visible while the load runs.
                _uiState.value = _uiState.value.copy(isLoading = true)

                val allTransactions = smsCollector.getSmsFromLastDays(30)

                // A missing amount counts as zero, so INGRESO amounts of 100.0 and null total
                // 100.0.
                val totalIncome = allTransactions
                    .filter { it.type == TransactionType.INGRESO }
                    .sumOf { it.amount ?: 0.0 }

                val totalExpenses = allTransactions
                    .filter { it.type == TransactionType.EGRESO }
                    .sumOf { it.amount ?: 0.0 }

                // A new state rather than a copy, so any old error clears and the filter resets to
                // ALL after each successful load.
                _uiState.value = TransactionsUiState(
                    isLoading = false,
                    allTransactions = allTransactions,
                    filteredTransactions = allTransactions,
                    selectedFilter = TransactionFilter.ALL,
                    totalIncome = totalIncome,
                    totalExpenses = totalExpenses
                )

            } catch (e: Exception) {
                // error becomes null when the exception has no message.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = e.message
                )
            }
        }
    }

    /**
     * A filter picked while a load is running is reset to ALL when that load finishes.
     */
    fun filterTransactions(filter: TransactionFilter) {
        // Each filter starts again from allTransactions, so filters never stack; BALANCE picks
        // SALDO entries, which neither total counts.
        val filtered = when (filter) {
            TransactionFilter.ALL -> _uiState.value.allTransactions
            TransactionFilter.INCOME -> _uiState.value.allTransactions.filter { it.type == TransactionType.INGRESO }
            TransactionFilter.EXPENSES -> _uiState.value.allTransactions.filter { it.type == TransactionType.EGRESO }
            TransactionFilter.BALANCE -> _uiState.value.allTransactions.filter { it.type == TransactionType.SALDO }
        }

        _uiState.value = _uiState.value.copy(
            filteredTransactions = filtered,
            selectedFilter = filter
        )
    }
}
