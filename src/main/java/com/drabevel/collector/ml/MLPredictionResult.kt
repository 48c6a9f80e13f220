package com.drabevel.collector.ml

/**
 * Resultado de predicción ML
 */
data class MLPredictionResult(
    val predictedLoanAmount: Double,
    val confidence: Double,
    val defaultRiskScore: Double
)
