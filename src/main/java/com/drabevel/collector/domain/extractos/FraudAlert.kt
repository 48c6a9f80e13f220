/*
 * Models each kind of fraud finding as a sealed set of immutable data classes, each holding the
 * evidence fields for its case plus a severity. Some cases give the severity a default while
 * others make callers pass one, and because the base is sealed, a when over alerts can be
 * exhaustive.
 */
package com.drabevel.collector.domain.extractos

sealed class FraudAlert {
    data class TamperedDocument(
        val fileName: String,
        val reason: String,
        override val severity: FraudSeverity = FraudSeverity.CRITICAL
    ) : FraudAlert()

    data class CircularTransaction(
        val fromBank: String,
        val toBank: String,
        val amount: Double,
        val date: String,
        override val severity: FraudSeverity
    ) : FraudAlert()

    data class SelfTransfer(
        val amount: Double,
        val date: String,
        val reason: String,
        override val severity: FraudSeverity = FraudSeverity.MEDIUM,
        val transactionId: String
    ) : FraudAlert()

    data class BalanceDiscontinuity(
        val month1: String,
        val month2: String,
        val difference: Double,
        override val severity: FraudSeverity
    ) : FraudAlert()

    data class BalanceInflation(
        val amount: Double,
        val averageDeposit: Double,
        val date: String,
        override val severity: FraudSeverity
    ) : FraudAlert()

    data class StalePDF(
        val fileName: String,
        val ageMinutes: Long,
        override val severity: FraudSeverity = FraudSeverity.HIGH
    ) : FraudAlert()

    /**
     * Every subtype overrides this, so consumers can rank any alert without matching on its case.
     */
    abstract val severity: FraudSeverity
}
