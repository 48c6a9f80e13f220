/*
 * Bundles monthly income and expenses, transaction count, bankerization score, financial-app
 * count, device tier and activity level as the inputs to scoring.
 */
package com.drabevel.collector.data.models

/**
 * Scoring Data - Datos para el scoring
 */
data class ScoringData(
    val monthlyIncome: Double,
    val monthlyExpenses: Double,
    val transactionsCount: Int,
    val bankerizationScore: Int,
    val financialAppsCount: Int,
    val deviceTier: DeviceValueTier,
    val activityLevel: ActivityLevel
)

enum class ActivityLevel {
    LOW,
    MEDIUM,
    HIGH
}
