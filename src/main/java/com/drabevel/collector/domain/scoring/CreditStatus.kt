package com.drabevel.collector.domain.scoring

/**
 * Classification of credit eligibility for the client.
 */
enum class CreditStatus(val label: String, val colorHex: Long) {
    /**
     * Colors are ARGB longs; the leading FF keeps them fully opaque.
     */
    PRE_APPROVED("Pre-Aprobado (Oro)", 0xFF2E7D32),
    CONDITIONAL("En Evaluación (Plata)", 0xFFF9A825),
    SEED_CREDIT("Crédito Semilla", 0xFF1976D2),
    REJECTED("No Elegible (Bronce)", 0xFFC62828)
}
