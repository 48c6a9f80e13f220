package com.drabevel.collector.ml

/**
 * Modelo que representa las características de proxy/huella digital del dispositivo
 */
data class DigitalFeatures(
    val financialAppsCount: Int,               // apps bancarias/pagos detectadas
    val hasGamblingApps: Boolean,              // apps de casinos/casas de apuesta
    val hasBudgetingApps: Boolean,             // manejo responsable de gastos digitales
    val deviceAge: Int,                        // antigüedad del dispositivo
    val locationStability: Double,             // estabilidad de ubicación
    val photoHistoryDepth: Int                 // profundidad o volumen del historial de fotos
)
