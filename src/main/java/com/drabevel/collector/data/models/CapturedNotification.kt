package com.drabevel.collector.data.models

/**
 * Notificación capturada; extractedAmount es null cuando el texto no trae monto.
 */
data class CapturedNotification(
    val id: Long = 0,
    val packageName: String,
    val appName: String,
    val title: String,
    val text: String,
    val timestamp: Long,
    val extractedAmount: Double?,
    val isTransaction: Boolean
)
