/*
 * Pairs a parsed transaction with its bank name and source file name.
 */
package com.drabevel.collector.ui.screens.extractos

import com.drabevel.collector.data.models.ParsedTransaction

data class TransactionWithBank(
    val transaction: ParsedTransaction,
    val bankName: String,
    val fileName: String
)
