/*
 * Reads and writes fraud_alerts rows keyed by a numeric id, each linked to a statement through
 * statementId. Each list query is a Flow ordered newest detectedAt first and filtered by
 * resolution, statement or severity. Storing an alert with isResolved set removes it from the
 * unresolved Flow and from the unresolved count.
 */
package com.drabevel.collector.data.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.drabevel.collector.data.database.entities.FraudAlertEntity
import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object for fraud alerts
 */
@Dao
interface FraudAlertDao {
    
    @Query("SELECT * FROM fraud_alerts ORDER BY detectedAt DESC")
    fun getAllAlerts(): Flow<List<FraudAlertEntity>>
    
    @Query("SELECT * FROM fraud_alerts WHERE id = :id")
    suspend fun getAlertById(id: Long): FraudAlertEntity?
    
    @Query("SELECT * FROM fraud_alerts WHERE isResolved = 0 ORDER BY detectedAt DESC")
    fun getUnresolvedAlerts(): Flow<List<FraudAlertEntity>>
    
    /**
     * Emits an empty list while the statement has no alerts.
     */
    @Query("SELECT * FROM fraud_alerts WHERE statementId = :statementId ORDER BY detectedAt DESC")
    fun getAlertsByStatement(statementId: String): Flow<List<FraudAlertEntity>>
    
    /**
     * Compares severity as exact text, so the argument must match the stored spelling and letter
     * case.
     */
    @Query("SELECT * FROM fraud_alerts WHERE severity = :severity ORDER BY detectedAt DESC")
    fun getAlertsBySeverity(severity: String): Flow<List<FraudAlertEntity>>
    
    /**
     * Returns the row id; with REPLACE an alert whose id already exists overwrites the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAlert(alert: FraudAlertEntity): Long
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAlerts(alerts: List<FraudAlertEntity>)
    
    @Update
    suspend fun updateAlert(alert: FraudAlertEntity)
    
    @Delete
    suspend fun deleteAlert(alert: FraudAlertEntity)
    
    /**
     * Removes only the alerts linked to this statement id.
     */
    @Query("DELETE FROM fraud_alerts WHERE statementId = :statementId")
    suspend fun deleteAlertsByStatement(statementId: String)
    
    @Query("DELETE FROM fraud_alerts")
    suspend fun deleteAllAlerts()
    
    /**
     * Counts the same rows that getUnresolvedAlerts emits, those with isResolved 0.
     */
    @Query("SELECT COUNT(*) FROM fraud_alerts WHERE isResolved = 0")
    suspend fun getUnresolvedAlertCount(): Int
}
