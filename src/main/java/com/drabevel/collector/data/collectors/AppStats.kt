package com.drabevel.collector.data.collectors

/**
 * Resumen de las apps financieras instaladas.
 */
data class AppStats(
    val total: Int,
    val bankApps: Int,
    val wallets: Int,
    val fintechApps: Int,
    val bankerizationScore: Int
)
