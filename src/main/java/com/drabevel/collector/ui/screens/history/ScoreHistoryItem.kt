/*
 * Holds one score record ready for display, keeping both the formatted date and the raw timestamp.
 */
package com.drabevel.collector.ui.screens.history

data class ScoreHistoryItem(
    val id: Long,
    val score: Int,
    val maxPossible: Int,
    val level: String,
    val date: String,
    val timestamp: Long,
    val declaredIncome: Double,
    val observedIncome: Double,
    val statementCount: Int
)
