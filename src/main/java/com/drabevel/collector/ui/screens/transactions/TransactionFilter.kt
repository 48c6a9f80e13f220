/*
 * Picks which transaction type the list shows; ALL applies no filter.
 */
package com.drabevel.collector.ui.screens.transactions

enum class TransactionFilter {
    ALL,
    INCOME,
    EXPENSES,
    BALANCE
}
