package com.drabevel.collector.domain.profiling

// ---------------------------------------------------------------------------
// Resultado del análisis de perfil económico
// ---------------------------------------------------------------------------

data class ProfileDetectionResult(
    val profile: EconomicProfile,
    val confidence: ProfileConfidence,
    val confidenceScore: Double,
    val appSignal: AppSignal?,
    val transactionSignal: TransactionSignal,
    val indicators: List<String>,
    val bonusScore: Int,
)
