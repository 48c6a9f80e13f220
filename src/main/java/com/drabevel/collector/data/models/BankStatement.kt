package com.drabevel.collector.data.models

/**
 * Extracto bancario importado (PDF o Excel) con sus movimientos.
 */
data class BankStatement(
    val id: String,
    val sourceType: StatementSourceType,
    val bankName: String,
    val accountNumber: String?,
    val filePath: String,
    val fileName: String,
    val fileHash: String,
    val contentHash: String = "",
    val downloadTimestamp: Long,
    val creationDate: Long?,
    val modificationDate: Long?,
    val transactions: List<ParsedTransaction>,
    val wasModified: Boolean = false,
    val confidenceScore: Float = 0f,
    val ownerName: String? = null
)
