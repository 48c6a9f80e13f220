package com.drabevel.collector.domain.extractos

/**
 * Produced only when at least one bank group exists; maxScorePossible follows the level.
 */
data class ExtractosValidation(
    val level: CreditLevel,
    val bankGroups: List<BankGroup>,
    val fraudAlerts: List<FraudAlert>,
    val canProceed: Boolean,
    val maxScorePossible: Int  // 700 para Bronze, 850 para Silver, 1000 para Gold
)
