package com.drabevel.collector.data.models

import java.util.UUID

/**
 * Parsed Transaction - Transacción parseada.
 */
data class ParsedTransaction(
    val date: String,
    val description: String,
    val amount: Double,
    val type: TransactionType,
    val balance: Double? = null,
    val reference: String? = null,
    val comprobante: String? = null,
    val itf: Double? = null,
    val id: String = UUID.randomUUID().toString(),
    val timestamp: Long? = null
)
