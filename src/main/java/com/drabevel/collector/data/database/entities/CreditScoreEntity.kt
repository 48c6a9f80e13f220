/*
 * Room table row holding one credit score result, with its six component scores and the income and
 * expense figures behind it.
 */
package com.drabevel.collector.data.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With id left at 0, autoGenerate lets Room assign the key on insert. The statement ids and the
 * two factor lists are stored as single strings.
 */
@Entity(tableName = "credit_scores")
data class CreditScoreEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val score: Int,
    val maxPossible: Int,
    val level: String,
    val deviceScore: Int,
    val bankerizationScore: Int,
    val behaviorScore: Int,
    val stabilityScore: Int,
    val socialScore: Int,
    val incomeScore: Int,
    val calculatedAt: Long = System.currentTimeMillis(),
    val statementIds: String,
    val positiveFactors: String,
    val riskFactors: String,
    val declaredIncome: Double,
    val observedIncome: Double,
    val observedExpenses: Double
)
