package com.drabevel.collector.ml

import com.drabevel.collector.data.database.entities.BankStatementEntity
import com.drabevel.collector.data.database.entities.CreditScoreEntity
import com.drabevel.collector.data.database.entities.FraudAlertEntity
import com.drabevel.collector.data.models.ParsedTransaction
import com.drabevel.collector.data.models.StatementSourceType
import com.drabevel.collector.data.models.TransactionType.EGRESO
import com.drabevel.collector.data.models.TransactionType.INGRESO
import org.junit.Assert.assertArrayEquals
import org.junit.Test

class MLFeatureExtractorTest {

    private fun statement(bank: String, vararg txs: ParsedTransaction) = BankStatementEntity(
        id = bank, sourceType = StatementSourceType.PDF_SIMPLE, bankName = bank, accountNumber = null,
        filePath = "", fileName = "$bank.pdf", fileHash = bank, downloadTimestamp = 0, creationDate = null,
        modificationDate = null, transactions = txs.toList()
    )

    private fun score(score: Int, declared: Double, observed: Double) = CreditScoreEntity(
        score = score, maxPossible = 1000, level = "GOLD", deviceScore = 0, bankerizationScore = 0, behaviorScore = 0,
        stabilityScore = 0, socialScore = 0, incomeScore = 0, statementIds = "", positiveFactors = "", riskFactors = "",
        declaredIncome = declared, observedIncome = observed, observedExpenses = 0.0
    )

    private fun alert(type: String) =
        FraudAlertEntity(type = type, severity = "HIGH", statementId = null, description = "", metadata = "{}")

    @Test
    fun extractsTheTwentyNineFeaturesInOrder() {
        val vector = MLFeatureExtractor().extractFeatures(
            statements = listOf(
                statement("BNB",
                    ParsedTransaction("05/01/2024", "SUELDO", 1000.0, INGRESO, balance = 1000.0),
                    ParsedTransaction("20/01/2024", "BONO", 1000.0, INGRESO),
                    ParsedTransaction("5/2/2024", "PAGO", 500.0, EGRESO, balance = 500.0)),
                statement("BMSC", ParsedTransaction("01/02/2024", "ABONO", 3000.0, INGRESO),
                    ParsedTransaction("sin fecha", "PAGO", 500.0, EGRESO))
            ),
            fraudAlerts = listOf(alert("CIRCULAR"), alert("CIRCULAR"), alert("STALE"), alert("BALANCE_INFLATION")),
            history = listOf(score(600, 1000.0, 800.0), score(700, 0.0, 500.0))
        )
        assertArrayEquals(
            floatArrayOf(
                // income 5000 and expenses 1000 over 2 months; per movement, income 1666.7 ± 942.8
                // and expenses 500 ± 0; 5 movements averaging 1200
                2500f, 500f, 0.5657f, 0f, 5f, 1200f, 3000f, 3.3333f, 2f, 0f, 0f, 750f, 500f, 250f,
                // two banks
                2f, 0f, 0f, 0f, 0f, 0f,
                // tampering, circular, inflation, identity, staleness
                0f, 2f, 1f, 0f, 1f,
                // 700 - 600, two analyses, declared average 500, accuracy (0.8 + 0) / 2
                100f, 2f, 500f, 0.4f
            ),
            vector.toFloatArray(), 1e-4f
        )
    }
}
