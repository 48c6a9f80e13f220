package com.drabevel.collector.domain.scoring

/**
 * Simulador de Crédito
 * Opción de crédito calculada para una tasa y plazo específicos
 */
data class CreditOption(
    val termMonths: Int,
    val annualRate: Double,
    val monthlyRate: Double,
    val monthlyPayment: Double,
    val totalInterest: Double,
    val totalCost: Double
)
