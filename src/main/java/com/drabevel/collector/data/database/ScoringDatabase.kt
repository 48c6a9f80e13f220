/*
 * Declares the Room database holding four entity tables and hands out one shared instance through
 * getDatabase. Callers fetch the database there and reach each table only through the matching
 * abstract DAO accessor, which Room implements. Columns of ParsedTransaction list or
 * StatementSourceType type pass through Converters when read and written.
 */
package com.drabevel.collector.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.drabevel.collector.data.database.converters.Converters
import com.drabevel.collector.data.database.dao.AnalysisSessionDao
import com.drabevel.collector.data.database.dao.BankStatementDao
import com.drabevel.collector.data.database.dao.CreditScoreDao
import com.drabevel.collector.data.database.dao.FraudAlertDao
import com.drabevel.collector.data.database.entities.AnalysisSessionEntity
import com.drabevel.collector.data.database.entities.BankStatementEntity
import com.drabevel.collector.data.database.entities.CreditScoreEntity
import com.drabevel.collector.data.database.entities.FraudAlertEntity

/**
 * Room database for the scoring app
 */
@Database(
    entities = [
        BankStatementEntity::class,
        CreditScoreEntity::class,
        FraudAlertEntity::class,
        AnalysisSessionEntity::class
    ],
    version = 1,
    exportSchema = false
)
/**
 * Registers Converters so Room can store ParsedTransaction lists and StatementSourceType values as
 * text columns.
 */
@TypeConverters(Converters::class)
abstract class ScoringDatabase : RoomDatabase() {
    abstract fun bankStatementDao(): BankStatementDao
    abstract fun creditScoreDao(): CreditScoreDao
    abstract fun fraudAlertDao(): FraudAlertDao
    abstract fun analysisSessionDao(): AnalysisSessionDao
    
    companion object {
        @Volatile
        private var INSTANCE: ScoringDatabase? = null
        
        /**
         * Builds the database on the first call and returns the cached instance afterwards without
         * locking. The builder sets fallbackToDestructiveMigration and adds no migrations, so
         * raising version drops and recreates every table, and all stored data is lost.
         */
        fun getDatabase(context: Context): ScoringDatabase {
            return INSTANCE ?: synchronized(this) {
                // Uses the application context so the singleton does not keep an Activity alive.
                // A thread that waited for the lock takes the instance the first one built.
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    ScoringDatabase::class.java,
                    "scoring_database"
                )
                .fallbackToDestructiveMigration()
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
