package com.drabevel.collector.ml

/**
 * Modelo que representa las características de detección de alteraciones y anomalías
 */
data class FraudFeatures(
    val documentTamperingScore: Double,        // probabilidad de alteración del documento
    val circularTransactionCount: Int,         // transacciones circulares detectadas
    val balanceInflationEvents: Int,           // eventos de inflado de saldo
    val identityMismatchScore: Double,         // discrepancia de identidad
    val statementFreshnessScore: Double        // vigencia del estado de cuenta
)
