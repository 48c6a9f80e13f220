package com.drabevel.collector.domain.extractos

import com.drabevel.collector.data.models.BankStatement
import com.drabevel.collector.data.models.ParsedTransaction
import com.drabevel.collector.data.models.StatementSourceType
import com.drabevel.collector.data.models.TransactionType
import com.drabevel.collector.data.models.TransactionType.EGRESO
import com.drabevel.collector.data.models.TransactionType.INGRESO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ExtractoManagerTest {

    private var counter = 0

    private fun tx(date: String, amount: Double, type: TransactionType, balance: Double? = null) =
        ParsedTransaction(date = "$date 10:30", description = "MOV", amount = amount, type = type, balance = balance)

    /** month "yyyy-MM"; by default one income on day 10 of that month. */
    private fun stmt(
        bank: String,
        month: String,
        txs: List<ParsedTransaction>? = null,
        owner: String? = null,
        ageMinutes: Long = 0,
        modified: Boolean = false,
        fileHash: String = "f${++counter}",
        contentHash: String = "c$counter"
    ): BankStatement {
        val (y, m) = month.split("-")
        return BankStatement(
            id = fileHash, sourceType = StatementSourceType.PDF_SIMPLE, bankName = bank, accountNumber = null,
            filePath = "/tmp/$fileHash.pdf", fileName = "$bank-$month.pdf", fileHash = fileHash, contentHash = contentHash,
            downloadTimestamp = System.currentTimeMillis() - ageMinutes * 60_000,
            creationDate = java.time.YearMonth.of(y.toInt(), m.toInt()).atDay(28).toEpochDay() * 86_400_000,
            modificationDate = null, transactions = txs ?: listOf(tx("10/$m/$y", 100.0, INGRESO)),
            wasModified = modified, ownerName = owner
        )
    }

    private fun ExtractoManager.addAll(vararg s: BankStatement) = s.forEach { addStatement(it) }

    @Test
    fun groupsByBankAndNeedsThreeConsecutiveMonthsAcrossYearEnd() {
        val manager = ExtractoManager()
        manager.addAll(
            stmt("BNB", "2024-01"), stmt("BNB", "2023-11"), stmt("BNB", "2023-12"),
            stmt("BMSC", "2024-01"), stmt("BMSC", "2024-03"), stmt("BMSC", "2024-04")
        )
        val groups = manager.bankGroups.value.associateBy { it.bankName }
        assertEquals(listOf("2023-11", "2023-12", "2024-01"), groups.getValue("BNB").monthsCovered)
        assertTrue(groups.getValue("BNB").isComplete)
        assertFalse(groups.getValue("BMSC").isComplete)
        assertEquals(300.0, groups.getValue("BNB").totalIncome, 0.001)
        assertEquals(6, manager.getAllTransactions().size)

        manager.removeStatement(groups.getValue("BNB").statements[1].fileHash)
        assertFalse(manager.bankGroups.value.first { it.bankName == "BNB" }.isComplete)
        assertFalse(manager.validation.value!!.canProceed)
        manager.clear()
        assertTrue(manager.bankGroups.value.isEmpty())
        assertNull(manager.validation.value)

        // Two statements of one month inside a run still leave three consecutive months.
        manager.addAll(stmt("BCP", "2024-01"), stmt("BCP", "2024-02"), stmt("BCP", "2024-02"), stmt("BCP", "2024-03"))
        assertTrue(manager.bankGroups.value.single().isComplete)
        assertEquals(listOf("2024-01", "2024-02", "2024-03"), manager.bankGroups.value.single().monthsCovered)
    }

    @Test
    fun levelFollowsCompleteBanksAndWallet() {
        val manager = ExtractoManager()
        manager.addAll(stmt("BNB", "2024-01"), stmt("BNB", "2024-02"))
        manager.validation.value!!.let {
            assertEquals(CreditLevel.BRONZE, it.level)
            assertFalse(it.canProceed)
        }
        manager.addStatement(stmt("BNB", "2024-03"))
        manager.validation.value!!.let {
            assertEquals(CreditLevel.BRONZE, it.level)
            assertEquals(700, it.maxScorePossible)
            assertTrue(it.canProceed)
        }
        manager.addStatement(stmt("Yape", "2024-03"))
        assertEquals(CreditLevel.SILVER, manager.validation.value!!.level)
        assertEquals(850, manager.validation.value!!.maxScorePossible)
        manager.addAll(stmt("BMSC", "2024-01"), stmt("BMSC", "2024-02"), stmt("BMSC", "2024-03"))
        assertEquals(CreditLevel.GOLD, manager.validation.value!!.level)
        assertEquals(1000, manager.validation.value!!.maxScorePossible)
    }

    @Test
    fun duplicatesByFileOrContentHashAreRefused() {
        val manager = ExtractoManager()
        manager.addStatement(stmt("BNB", "2024-01", fileHash = "a", contentHash = "x"))
        manager.addStatement(stmt("BNB", "2024-02", fileHash = "a", contentHash = "y"))
        manager.addStatement(stmt("BNB", "2024-03", fileHash = "b", contentHash = "x"))
        assertEquals(1, manager.bankGroups.value.single().statements.size)
        // A blank content hash never makes a duplicate.
        manager.addStatement(stmt("BCP", "2024-01", fileHash = "c", contentHash = ""))
        manager.addStatement(stmt("BCP", "2024-02", fileHash = "d", contentHash = ""))
        assertEquals(2, manager.bankGroups.value.first { it.bankName == "BCP" }.statements.size)
    }

    @Test
    fun cleanStatementsRaiseNoAlerts() {
        val manager = ExtractoManager()
        manager.addAll(
            // Expenses given with a minus sign count by their magnitude.
            stmt("BNB", "2024-01", listOf(tx("05/01/2024", 100.0, INGRESO, 1100.0), tx("06/01/2024", -50.0, EGRESO, 1050.0)), owner = "JUAN PEREZ"),
            stmt("BNB", "2024-02", listOf(tx("05/02/2024", -50.0, EGRESO, 1000.0), tx("07/02/2024", 130.0, INGRESO, 1130.0))),
            stmt("BMSC", "2024-01", listOf(tx("06/01/2024", 60.0, INGRESO)), owner = "PEREZ LOPEZ JUAN")
        )
        assertTrue(manager.validation.value!!.fraudAlerts.isEmpty())
        assertEquals(100.0, manager.bankGroups.value.first { it.bankName == "BNB" }.totalExpenses, 0.001)
    }

    @Test
    fun eachFraudPatternRaisesItsAlert() {
        val manager = ExtractoManager()
        manager.addAll(
            stmt("BNB", "2024-01", listOf(
                tx("05/01/2024", 100.0, INGRESO, 1100.0), tx("06/01/2024", 110.0, INGRESO, 1210.0),
                tx("07/01/2024", 90.0, INGRESO, 1300.0), tx("08/01/2024", 5000.0, INGRESO, 6300.0),
                tx("09/01/2024", -700.0, EGRESO, 5600.0)
            ), owner = "JUAN PEREZ", ageMinutes = 10),
            stmt("BNB", "2024-02", listOf(tx("03/02/2024", 100.0, EGRESO, 900.0)), modified = true),
            stmt("BMSC", "2024-01", listOf(tx("09/01/2024", 700.0, INGRESO)), owner = "MARIA GOMEZ")
        )
        val alerts = manager.validation.value!!.fraudAlerts
        assertEquals(listOf("BNB-2024-01.pdf"), alerts.filterIsInstance<FraudAlert.StalePDF>().map { it.fileName })
        val tampered = alerts.filterIsInstance<FraudAlert.TamperedDocument>()
        assertEquals(setOf("BNB-2024-02.pdf", "Multiple banks"), tampered.map { it.fileName }.toSet())
        val circular = alerts.filterIsInstance<FraudAlert.CircularTransaction>().single()
        assertEquals(listOf("BNB", "BMSC", "09/01/2024"), listOf(circular.fromBank, circular.toBank, circular.date))
        assertEquals(700.0, circular.amount, 0.001)
        val inflation = alerts.filterIsInstance<FraudAlert.BalanceInflation>().single()
        assertEquals(5000.0, inflation.amount, 0.001)
        assertEquals(100.0, inflation.averageDeposit, 0.001)
        val gap = alerts.filterIsInstance<FraudAlert.BalanceDiscontinuity>().single()
        assertEquals(listOf("2024-01", "2024-02"), listOf(gap.month1, gap.month2))
        assertEquals(4600.0, gap.difference, 0.001)
    }
}
