/*
 * Reads and writes analysis_sessions rows keyed by a string id. List queries return Flows that
 * emit again whenever the table changes, newest createdAt first. Single reads are suspend calls
 * that return null when nothing matches. A session is complete when its Boolean isComplete column
 * holds 1.
 */
package com.drabevel.collector.data.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.drabevel.collector.data.database.entities.AnalysisSessionEntity
import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object for analysis sessions
 */
@Dao
interface AnalysisSessionDao {
    
    @Query("SELECT * FROM analysis_sessions ORDER BY createdAt DESC")
    fun getAllSessions(): Flow<List<AnalysisSessionEntity>>
    
    @Query("SELECT * FROM analysis_sessions WHERE id = :id")
    suspend fun getSessionById(id: String): AnalysisSessionEntity?
    
    @Query("SELECT * FROM analysis_sessions WHERE isComplete = 1 ORDER BY createdAt DESC")
    fun getCompletedSessions(): Flow<List<AnalysisSessionEntity>>
    
    /**
     * Returns the newest unfinished session, or null if every session is complete or the table is
     * empty.
     */
    @Query("SELECT * FROM analysis_sessions WHERE isComplete = 0 ORDER BY createdAt DESC LIMIT 1")
    suspend fun getCurrentSession(): AnalysisSessionEntity?
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSession(session: AnalysisSessionEntity)
    
    /**
     * Matches by id, so a session that was never stored is not added; new sessions go through
     * insertSession, which overwrites any row with the same id.
     */
    @Update
    suspend fun updateSession(session: AnalysisSessionEntity)
    
    @Delete
    suspend fun deleteSession(session: AnalysisSessionEntity)
    
    /**
     * Deleting an id that is not stored does nothing and raises no error.
     */
    @Query("DELETE FROM analysis_sessions WHERE id = :id")
    suspend fun deleteSessionById(id: String)
    
    @Query("DELETE FROM analysis_sessions")
    suspend fun deleteAllSessions()
    
    /**
     * Returns 0 when no session is complete.
     */
    @Query("SELECT COUNT(*) FROM analysis_sessions WHERE isComplete = 1")
    suspend fun getCompletedSessionCount(): Int
}
