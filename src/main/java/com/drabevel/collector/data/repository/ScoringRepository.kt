/*
 * Wraps the statement, credit score, fraud alert and analysis session DAOs of ScoringDatabase,
 * turning domain values into entity rows before each insert. Flow reads pass the DAO stream
 * through unchanged, while suspend methods make one DAO call or a read followed by an update. List
 * values are flattened here into delimited text: statement ids with commas, score factors with
 * "|". completeSession takes a score row id such as the Long that saveScore returns, which links a
 * session to its score. Fraud alerts are stored as a type tag, a display description and a
 * hand-built JSON metadata string.
 */
package com.drabevel.collector.data.repository

import com.drabevel.collector.data.database.ScoringDatabase
import com.drabevel.collector.data.database.entities.AnalysisSessionEntity
import com.drabevel.collector.data.database.entities.BankStatementEntity
import com.drabevel.collector.data.database.entities.CreditScoreEntity
import com.drabevel.collector.data.database.entities.FraudAlertEntity
import com.drabevel.collector.data.models.BankStatement
import com.drabevel.collector.domain.extractos.CreditLevel
import com.drabevel.collector.domain.extractos.FraudAlert
import kotlinx.coroutines.flow.Flow

/**
 * Keeps no state besides the database reference, and each method fetches its DAO from it on every
 * call.
 */
class ScoringRepository(private val database: ScoringDatabase) {

    // ==================== STATEMENTS ====================

    fun getAllStatements(): Flow<List<BankStatementEntity>> {
        // Returns the DAO's Flow unchanged, so collectors get whatever the DAO emits.
        return database.bankStatementDao().getAllStatements()
    }

    suspend fun getStatementById(id: String): BankStatementEntity? {
        return database.bankStatementDao().getStatementById(id)
    }

    fun getStatementsByBank(bankName: String): Flow<List<BankStatementEntity>> {
        return database.bankStatementDao().getStatementsByBank(bankName)
    }

    suspend fun saveStatement(statement: BankStatement) {
        // Copies BankStatement field by field; the same mapping is repeated in saveStatements, so
        // a new field has to be added in both places.
        val entity = BankStatementEntity(
            id = statement.id,
            sourceType = statement.sourceType,
            bankName = statement.bankName,
            accountNumber = statement.accountNumber,
            filePath = statement.filePath,
            fileName = statement.fileName,
            fileHash = statement.fileHash,
            contentHash = statement.contentHash,
            downloadTimestamp = statement.downloadTimestamp,
            creationDate = statement.creationDate,
            modificationDate = statement.modificationDate,
            transactions = statement.transactions,
            wasModified = statement.wasModified,
            confidenceScore = statement.confidenceScore
        )
        database.bankStatementDao().insertStatement(entity)
    }

    suspend fun saveStatements(statements: List<BankStatement>) {
        val entities = statements.map { statement ->
            BankStatementEntity(
                id = statement.id,
                sourceType = statement.sourceType,
                bankName = statement.bankName,
                accountNumber = statement.accountNumber,
                filePath = statement.filePath,
                fileName = statement.fileName,
                fileHash = statement.fileHash,
                contentHash = statement.contentHash,
                downloadTimestamp = statement.downloadTimestamp,
                creationDate = statement.creationDate,
                modificationDate = statement.modificationDate,
                transactions = statement.transactions,
                wasModified = statement.wasModified,
                confidenceScore = statement.confidenceScore
            )
        }
        // All mapped entities go to the DAO in one insertStatements call rather than one insert
        // per statement.
        database.bankStatementDao().insertStatements(entities)
    }

    suspend fun deleteStatement(id: String) {
        database.bankStatementDao().deleteStatementById(id)
    }

    suspend fun deleteAllStatements() {
        database.bankStatementDao().deleteAllStatements()
    }

    suspend fun getStatementCount(): Int {
        return database.bankStatementDao().getStatementCount()
    }

    // ==================== CREDIT SCORES ====================

    fun getAllScores(): Flow<List<CreditScoreEntity>> {
        return database.creditScoreDao().getAllScores()
    }

    suspend fun getLatestScore(): CreditScoreEntity? {
        return database.creditScoreDao().getLatestScore()
    }

    suspend fun saveScore(
        score: Int,
        maxPossible: Int,
        level: CreditLevel,
        deviceScore: Int,
        bankerizationScore: Int,
        behaviorScore: Int,
        stabilityScore: Int,
        socialScore: Int,
        incomeScore: Int,
        statementIds: List<String>,
        positiveFactors: List<String>,
        riskFactors: List<String>,
        declaredIncome: Double,
        observedIncome: Double,
        observedExpenses: Double
    ): Long {
        // level is stored as its enum constant name. joinToString turns ["a","b"] into "a,b",
        // factors ["x","y"] into "x|y" and an empty list into an empty string. An element that
        // already holds the separator reads the same as two elements in the stored text.
        val entity = CreditScoreEntity(
            score = score,
            maxPossible = maxPossible,
            level = level.name,
            deviceScore = deviceScore,
            bankerizationScore = bankerizationScore,
            behaviorScore = behaviorScore,
            stabilityScore = stabilityScore,
            socialScore = socialScore,
            incomeScore = incomeScore,
            statementIds = statementIds.joinToString(","),
            positiveFactors = positiveFactors.joinToString("|"),
            riskFactors = riskFactors.joinToString("|"),
            declaredIncome = declaredIncome,
            observedIncome = observedIncome,
            observedExpenses = observedExpenses
        )
        // Returns the Long from insertScore, the value callers can later pass to completeSession
        // as scoreId.
        return database.creditScoreDao().insertScore(entity)
    }

    suspend fun deleteAllScores() {
        database.creditScoreDao().deleteAllScores()
    }

    // ==================== FRAUD ALERTS ====================

    fun getAllAlerts(): Flow<List<FraudAlertEntity>> {
        return database.fraudAlertDao().getAllAlerts()
    }

    fun getUnresolvedAlerts(): Flow<List<FraudAlertEntity>> {
        return database.fraudAlertDao().getUnresolvedAlerts()
    }

    fun getAlertsByStatement(statementId: String): Flow<List<FraudAlertEntity>> {
        return database.fraudAlertDao().getAlertsByStatement(statementId)
    }

    suspend fun saveFraudAlert(alert: FraudAlert, statementId: String? = null): Long {
        // This when and the two below it are expressions with no else branch, so they must cover
        // every FraudAlert subtype. A new subtype needs a branch in all three before the code
        // compiles.
        val type = when (alert) {
            is FraudAlert.CircularTransaction -> "CIRCULAR"
            is FraudAlert.BalanceInflation -> "BALANCE_INFLATION"
            is FraudAlert.BalanceDiscontinuity -> "DISCONTINUITY"
            is FraudAlert.TamperedDocument -> "TAMPERED"
            is FraudAlert.StalePDF -> "STALE"
            is FraudAlert.SelfTransfer -> "SELF_TRANSFER"
        }
        
        // Severity is stored by its enum constant name, as level is for scores.
        val severity = alert.severity.name
        
        // Builds the Spanish display text with amounts in Bs. For example, a CircularTransaction
        // from A to B for 150.0 gives "Transacción circular: A → B (150.0 Bs)".
        val description = when (alert) {
            is FraudAlert.CircularTransaction -> "Transacción circular: ${alert.fromBank} → ${alert.toBank} (${alert.amount} Bs)"
            is FraudAlert.BalanceInflation -> "Inflación de saldo: ${alert.amount} Bs (promedio: ${alert.averageDeposit} Bs)"
            is FraudAlert.BalanceDiscontinuity -> "Discontinuidad: ${alert.month1} → ${alert.month2} (diff: ${alert.difference} Bs)"
            is FraudAlert.TamperedDocument -> "Documento alterado: ${alert.fileName} - ${alert.reason}"
            is FraudAlert.StalePDF -> "PDF antiguo: ${alert.fileName} (${alert.ageMinutes} min)"
            is FraudAlert.SelfTransfer -> "Autotransferencia: ${alert.amount} Bs - ${alert.reason}"
        }
        
        // Builds JSON by string templates: text fields are wrapped in quotes and numbers are
        // written bare. For example, StalePDF with fileName "a.pdf" and ageMinutes 45 gives
        // {"fileName":"a.pdf","ageMinutes":45}.
        val details = when (alert) {
            is FraudAlert.CircularTransaction -> "{\"fromBank\":\"${alert.fromBank}\",\"toBank\":\"${alert.toBank}\",\"amount\":${alert.amount},\"date\":\"${alert.date}\"}"
            is FraudAlert.BalanceInflation -> "{\"amount\":${alert.amount},\"averageDeposit\":${alert.averageDeposit},\"date\":\"${alert.date}\"}"
            is FraudAlert.BalanceDiscontinuity -> "{\"month1\":\"${alert.month1}\",\"month2\":\"${alert.month2}\",\"difference\":${alert.difference}}"
            is FraudAlert.TamperedDocument -> "{\"fileName\":\"${alert.fileName}\",\"reason\":\"${alert.reason}\"}"
            is FraudAlert.StalePDF -> "{\"fileName\":\"${alert.fileName}\",\"ageMinutes\":${alert.ageMinutes}}"
            is FraudAlert.SelfTransfer -> "{\"amount\":${alert.amount},\"date\":\"${alert.date}\",\"reason\":\"${alert.reason}\",\"transactionId\":\"${alert.transactionId}\"}"
        }
        
        // isResolved, resolvedAt and any other fields not passed here keep the entity's default
        // values.
        val entity = FraudAlertEntity(
            type = type,
            severity = severity,
            statementId = statementId,
            description = description,
            metadata = details
        )
        return database.fraudAlertDao().insertAlert(entity)
    }

    suspend fun saveFraudAlerts(alerts: List<FraudAlert>, statementId: String? = null) {
        // Inserts one alert at a time, in list order, with no enclosing transaction. If one insert
        // throws, the alerts before it stay stored, and the returned row ids are discarded.
        alerts.forEach { alert ->
            saveFraudAlert(alert, statementId)
        }
    }

    suspend fun resolveAlert(alertId: Long) {
        // Reads the row first so copy() can keep all its other fields. An unknown id returns null,
        // and the method then does nothing.
        val alert = database.fraudAlertDao().getAlertById(alertId)
        alert?.let {
            // Calling this again on an already resolved alert overwrites resolvedAt with the
            // current time.
            database.fraudAlertDao().updateAlert(
                it.copy(isResolved = true, resolvedAt = System.currentTimeMillis())
            )
        }
    }

    suspend fun deleteAlertsByStatement(statementId: String) {
        database.fraudAlertDao().deleteAlertsByStatement(statementId)
    }

    suspend fun deleteAllAlerts() {
        database.fraudAlertDao().deleteAllAlerts()
    }

    suspend fun getUnresolvedAlertCount(): Int {
        return database.fraudAlertDao().getUnresolvedAlertCount()
    }

    // ==================== ANALYSIS SESSIONS ====================

    fun getAllSessions(): Flow<List<AnalysisSessionEntity>> {
        return database.analysisSessionDao().getAllSessions()
    }

    suspend fun getCurrentSession(): AnalysisSessionEntity? {
        return database.analysisSessionDao().getCurrentSession()
    }

    suspend fun createSession(
        id: String,
        statementIds: List<String>,
        bankCount: Int,
        totalTransactions: Int,
        monthsCovered: Int
    ) {
        // A new session starts with scoreId null and isComplete false; completeSession fills in
        // both later. statementIds uses the same comma joining as saveScore.
        val entity = AnalysisSessionEntity(
            id = id,
            statementIds = statementIds.joinToString(","),
            scoreId = null,
            bankCount = bankCount,
            totalTransactions = totalTransactions,
            monthsCovered = monthsCovered,
            isComplete = false
        )
        database.analysisSessionDao().insertSession(entity)
    }

    /**
     * An unknown session id is ignored. scoreId is stored as the session's scoreId, and
     * calling this again overwrites completedAt and the score link.
     */
    suspend fun completeSession(sessionId: String, scoreId: Long) {
        val session = database.analysisSessionDao().getSessionById(sessionId)
        session?.let {
            // copy() keeps statementIds, bankCount, totalTransactions and monthsCovered as they
            // were stored, and changes only the completion fields.
            database.analysisSessionDao().updateSession(
                it.copy(
                    isComplete = true,
                    completedAt = System.currentTimeMillis(),
                    scoreId = scoreId
                )
            )
        }
    }

    suspend fun deleteSession(id: String) {
        database.analysisSessionDao().deleteSessionById(id)
    }

    suspend fun deleteAllSessions() {
        database.analysisSessionDao().deleteAllSessions()
    }
}
