/*
 * Holds one bank's statements as grouped by ExtractoManager, with the distinct months they cover,
 * whether three run consecutively, and summed transaction totals.
 */
package com.drabevel.collector.domain.extractos

import com.drabevel.collector.data.models.BankStatement

data class BankGroup(
    val bankName: String,
    val statements: List<BankStatement>,
    val monthsCovered: List<String>,      // ["2024-01", "2024-02", "2024-03"]
    val isComplete: Boolean,              // ¿Tiene 3 meses consecutivos?
    val ownerName: String?,
    val totalTransactions: Int,
    val totalIncome: Double,
    val totalExpenses: Double
)
