/*
 * Reads and writes bank_statements rows keyed by a string id. Besides the id, a statement can be
 * looked up by fileHash or contentHash. Each of those lookups returns one row or null, so if
 * several rows share a hash only one comes back. Flow queries emit again on any change to the
 * table, while suspend calls run once.
 */
package com.drabevel.collector.data.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.drabevel.collector.data.database.entities.BankStatementEntity
import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object for bank statements
 */
@Dao
interface BankStatementDao {
    
    @Query("SELECT * FROM bank_statements ORDER BY processedAt DESC")
    fun getAllStatements(): Flow<List<BankStatementEntity>>
    
    @Query("SELECT * FROM bank_statements WHERE id = :id")
    suspend fun getStatementById(id: String): BankStatementEntity?
    
    @Query("SELECT * FROM bank_statements WHERE fileHash = :hash")
    suspend fun getStatementByHash(hash: String): BankStatementEntity?
    
    @Query("SELECT * FROM bank_statements WHERE contentHash = :hash")
    suspend fun getStatementByContentHash(hash: String): BankStatementEntity?
    
    @Query("SELECT * FROM bank_statements WHERE bankName = :bankName ORDER BY creationDate DESC")
    fun getStatementsByBank(bankName: String): Flow<List<BankStatementEntity>>
    
    /**
     * Returns distinct bank names with null banks left out, or an empty list when no statement has
     * a bank.
     */
    @Query("SELECT DISTINCT bankName FROM bank_statements WHERE bankName IS NOT NULL")
    suspend fun getAllBankNames(): List<String>
    
    /**
     * With REPLACE, a statement whose id is already stored overwrites that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertStatement(statement: BankStatementEntity)
    
    /**
     * Inserts in list order. Where elements share an id, the last one remains, and any stored row
     * with that id is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertStatements(statements: List<BankStatementEntity>)
    
    /**
     * Changes only a row whose id is already stored; other statements are left as they are.
     */
    @Update
    suspend fun updateStatement(statement: BankStatementEntity)
    
    @Delete
    suspend fun deleteStatement(statement: BankStatementEntity)
    
    @Query("DELETE FROM bank_statements WHERE id = :id")
    suspend fun deleteStatementById(id: String)
    
    @Query("DELETE FROM bank_statements")
    suspend fun deleteAllStatements()
    
    /**
     * Returns 0 for an empty table.
     */
    @Query("SELECT COUNT(*) FROM bank_statements")
    suspend fun getStatementCount(): Int
}
