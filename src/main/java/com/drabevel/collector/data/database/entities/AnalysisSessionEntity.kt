package com.drabevel.collector.data.database.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Entity representing an analysis session
 */
@Entity(tableName = "analysis_sessions", indices = [Index("createdAt")])
data class AnalysisSessionEntity(
    @PrimaryKey
    val id: String,
    val createdAt: Long = System.currentTimeMillis(),
    val completedAt: Long? = null,
    val statementIds: String,
    val scoreId: Long?,
    val bankCount: Int,
    val totalTransactions: Int,
    val monthsCovered: Int,
    val isComplete: Boolean = false,
    val notes: String? = null
)
