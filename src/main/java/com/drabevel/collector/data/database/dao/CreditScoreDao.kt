/*
 * Reads and writes credit_scores rows keyed by a numeric id. The full Flow and the latest-score
 * read both order by calculatedAt, newest first.
 */
package com.drabevel.collector.data.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.drabevel.collector.data.database.entities.CreditScoreEntity
import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object for credit scores
 */
@Dao
interface CreditScoreDao {
    
    @Query("SELECT * FROM credit_scores ORDER BY calculatedAt DESC")
    fun getAllScores(): Flow<List<CreditScoreEntity>>
    
    /**
     * Returns null when no score has this id.
     */
    @Query("SELECT * FROM credit_scores WHERE id = :id")
    suspend fun getScoreById(id: Long): CreditScoreEntity?
    
    @Query("SELECT * FROM credit_scores ORDER BY calculatedAt DESC LIMIT 1")
    suspend fun getLatestScore(): CreditScoreEntity?
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertScore(score: CreditScoreEntity): Long
    
    /**
     * Matches by id; updating a score that was never inserted changes nothing.
     */
    @Update
    suspend fun updateScore(score: CreditScoreEntity)
    
    @Delete
    suspend fun deleteScore(score: CreditScoreEntity)
    
    @Query("DELETE FROM credit_scores")
    suspend fun deleteAllScores()
    
    /**
     * Returns 0 for an empty table.
     */
    @Query("SELECT COUNT(*) FROM credit_scores")
    suspend fun getScoreCount(): Int
}
