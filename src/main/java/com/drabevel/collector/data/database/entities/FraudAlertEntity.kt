package com.drabevel.collector.data.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * FraudAlertEntity - Alert when fraud is detected
 */
@Entity(tableName = "fraud_alerts")
data class FraudAlertEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val type: String,
    val severity: String,
    val statementId: String?,
    val description: String,
    val detectedAt: Long = System.currentTimeMillis(),
    val metadata: String,
    val isResolved: Boolean = false,
    val resolvedAt: Long? = null
)
