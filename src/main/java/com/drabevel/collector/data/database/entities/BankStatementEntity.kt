/*
 * Room table row for one imported bank statement, holding where it came from, how the file is
 * identified by path, name and two hashes, its timestamps, the parsed transactions and its
 * processing status flags.
 */
package com.drabevel.collector.data.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.drabevel.collector.data.models.ParsedTransaction
import com.drabevel.collector.data.models.StatementSourceType

/**
 * The caller supplies the String id, and processedAt takes the clock time when the object is
 * built. Room needs a type converter to store the transactions list in one column.
 */
@Entity(tableName = "bank_statements")
data class BankStatementEntity(
    @PrimaryKey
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
    val processedAt: Long = System.currentTimeMillis(),
    val transactions: List<ParsedTransaction>,
    val wasModified: Boolean = false,
    val confidenceScore: Float = 0f,
    val isProcessed: Boolean = true,
    val hasErrors: Boolean = false,
    val errorMessage: String? = null
)
