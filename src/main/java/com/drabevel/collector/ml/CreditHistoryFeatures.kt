package com.drabevel.collector.ml

/**
 * Modelo que representa las características de historial crediticio digital
 */
data class CreditHistoryFeatures(
    val previousScores: List<Int>,             // Historial de puntajes obtenidos previamente
    val scoreImprovement: Double,              // Delta entre el puntaje inicial y actual
    val analysisFrequency: Int,                // Número de veces que ha verificado su score
    val avgDeclaredIncome: Double,             // Promedio de ingresos mensuales declarados
    val incomeAccuracy: Double                 // Qué tan predecibles son sus ingresos
)
