/*
 * Bundles the four feature groups built by MLFeatureExtractor and flattens them into a float array
 * in a fixed order.
 */
package com.drabevel.collector.ml

/**
 * Vector de características para el modelo ML
 */
data class MLFeatureVector(
    val transactionFeatures: TransactionFeatures,
    val digitalFeatures: DigitalFeatures,
    val fraudFeatures: FraudFeatures,
    val historyFeatures: CreditHistoryFeatures
) {
    /**
     * Emits 29 values: 14 transaction, 6 digital, 5 fraud and 4 history features, in the order
     * listed. Anything reading the array by index depends on that order, so adding or moving a
     * field shifts every later position. previousScores is left out because its length varies.
     */
    fun toFloatArray(): FloatArray {
        // Booleans become 1f or 0f, and Int and Double values are narrowed to Float, so large
        // amounts keep only about seven significant digits.
        return floatArrayOf(
            transactionFeatures.avgMonthlyIncome.toFloat(),
            transactionFeatures.avgMonthlyExpenses.toFloat(),
            transactionFeatures.incomeStability.toFloat(),
            transactionFeatures.expenseStability.toFloat(),
            transactionFeatures.transactionFrequency.toFloat(),
            transactionFeatures.avgTransactionSize.toFloat(),
            transactionFeatures.maxSingleTransaction.toFloat(),
            transactionFeatures.incomeToExpenseRatio.toFloat(),
            transactionFeatures.monthsCovered.toFloat(),
            if (transactionFeatures.hasGaps) 1f else 0f,
            transactionFeatures.seasonalityScore.toFloat(),
            transactionFeatures.avgBalance.toFloat(),
            transactionFeatures.minBalance.toFloat(),
            transactionFeatures.balanceVolatility.toFloat(),
            digitalFeatures.financialAppsCount.toFloat(),
            if (digitalFeatures.hasGamblingApps) 1f else 0f,
            if (digitalFeatures.hasBudgetingApps) 1f else 0f,
            digitalFeatures.deviceAge.toFloat(),
            digitalFeatures.locationStability.toFloat(),
            digitalFeatures.photoHistoryDepth.toFloat(),
            fraudFeatures.documentTamperingScore.toFloat(),
            fraudFeatures.circularTransactionCount.toFloat(),
            fraudFeatures.balanceInflationEvents.toFloat(),
            fraudFeatures.identityMismatchScore.toFloat(),
            fraudFeatures.statementFreshnessScore.toFloat(),
            historyFeatures.scoreImprovement.toFloat(),
            historyFeatures.analysisFrequency.toFloat(),
            historyFeatures.avgDeclaredIncome.toFloat(),
            historyFeatures.incomeAccuracy.toFloat()
        )
    }
}
