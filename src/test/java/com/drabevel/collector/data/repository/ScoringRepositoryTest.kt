package com.drabevel.collector.data.repository

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.drabevel.collector.data.database.ScoringDatabase
import com.drabevel.collector.data.models.BankStatement
import com.drabevel.collector.data.models.ParsedTransaction
import com.drabevel.collector.data.models.StatementSourceType
import com.drabevel.collector.data.models.TransactionType
import com.drabevel.collector.domain.extractos.CreditLevel
import com.drabevel.collector.domain.extractos.FraudAlert
import com.drabevel.collector.domain.extractos.FraudSeverity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScoringRepositoryTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val repository by lazy { ScoringRepository(ScoringDatabase.getDatabase(app)) }

    /** Each test has a fresh application, so the database singleton of an earlier test is dropped. */
    @Before
    fun freshDatabase() {
        ScoringDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    private fun statement(id: String, created: Long) = BankStatement(
        id = id, sourceType = StatementSourceType.PDF_SIMPLE, bankName = "BNB", accountNumber = "123",
        filePath = "/data/$id.pdf", fileName = "$id.pdf", fileHash = "file-$id", contentHash = id,
        downloadTimestamp = created, creationDate = created, modificationDate = null,
        transactions = listOf(ParsedTransaction("05/01/2024", "ABONO", 150.5, TransactionType.INGRESO, 900.0, "REF1")),
        wasModified = true, confidenceScore = 0.65f
    )

    private suspend fun saveScore(score: Int) = repository.saveScore(
        score = score, maxPossible = 1000, level = CreditLevel.GOLD, deviceScore = 70, bankerizationScore = 30,
        behaviorScore = 260, stabilityScore = 70, socialScore = 50, incomeScore = 300, statementIds = listOf("a", "b"),
        positiveFactors = listOf("Identidad validada", "Alta capacidad"), riskFactors = emptyList(),
        declaredIncome = 5000.0, observedIncome = 4800.0, observedExpenses = 1200.0
    )

    @Test
    fun statementsScoresAlertsAndSessionsAreStoredAndReadBack() = runBlocking<Unit> {
        val older = statement("s1", 1_000L)
        repository.saveStatements(listOf(older, statement("s2", 2_000L)))
        repository.saveStatement(older.copy(fileName = "again.pdf"))
        val byBank = repository.getStatementsByBank("BNB").first()
        assertEquals(listOf("s2", "s1"), byBank.map { it.id })
        with(byBank[1]) {
            assertEquals("again.pdf", fileName)
            assertEquals(older.transactions, transactions)
            assertEquals(listOf("file-s1", "s1", true, 0.65f), listOf(fileHash, contentHash, wasModified, confidenceScore))
        }
        repository.deleteStatement("s2")
        assertEquals(1, repository.getStatementCount())

        val scoreId = saveScore(840)
        with(repository.getLatestScore()!!) {
            assertEquals(listOf(scoreId, 840, "GOLD", "a,b", "Identidad validada|Alta capacidad", ""),
                listOf(id, score, level, statementIds, positiveFactors, riskFactors))
        }

        repository.saveFraudAlerts(
            listOf(
                FraudAlert.CircularTransaction("BNB", "BMSC", 700.0, "09/01/2024", FraudSeverity.HIGH),
                FraudAlert.StalePDF("s1.pdf", 12)
            ),
            statementId = "s1"
        )
        val alerts = repository.getAlertsByStatement("s1").first().sortedBy { it.id }
        assertEquals(listOf("CIRCULAR" to "HIGH", "STALE" to "HIGH"), alerts.map { it.type to it.severity })
        assertEquals("{\"fileName\":\"s1.pdf\",\"ageMinutes\":12}", alerts[1].metadata)
        repository.resolveAlert(alerts[0].id)
        assertEquals(1, repository.getUnresolvedAlertCount())

        repository.createSession(id = "sesion", statementIds = listOf("s1"), bankCount = 1, totalTransactions = 1, monthsCovered = 1)
        assertEquals(false, repository.getCurrentSession()!!.isComplete)
        repository.completeSession("sesion", scoreId)
        with(repository.getAllSessions().first().single()) {
            assertTrue(isComplete)
            assertEquals(scoreId, this.scoreId)
            assertEquals("s1", statementIds)
        }
    }
}
