package com.drabevel.collector.domain.scoring

import com.drabevel.collector.data.models.CapturedNotification
import kotlin.math.pow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ScoringEngineTest {

    private val now = 1_700_000_000_000L
    private val day = 86_400_000L
    private val engine = ScoringEngine()

    private fun tx(daysAgo: Int, amount: Double) =
        CapturedNotification(0, "com.bank.app", "Banco", "Abono", "$amount Bs", now - daysAgo * day, amount, true)

    // 25 movements over 72 days, a high-end device, a utility bill and a matching bank holder.
    private val approved = ScoringInput(
        transactions = (0 until 25).map { tx(it * 3, 400.0) },
        deviceApps = listOf("bnb.com.bo.bnbmovil", "com.bcp.bo.wallet"),
        deviceModel = "Galaxy S23", deviceBrand = "samsung", deviceValue = 4000.0, osVersion = "14", simAgeMonths = 24,
        declaredIncome = 8000.0, hasUtilityBill = true, actividadEconomica = "ASALARIADO", destinoCredito = "CONSUMO",
        bankAccountName = "JUAN PEREZ LOPEZ", applicantName = "Juan Perez", masterIdsScore = 80,
        monthlyInflow = 8000.0, contactCount = 120, contactsWithRealNames = 100
    )

    private fun score(input: ScoringInput) = engine.calculate(input, now)

    @Test
    fun normalApplicantIsPreApprovedWithCreditOptions() {
        val result = score(approved)
        assertEquals(CreditStatus.PRE_APPROVED, result.status)
        assertEquals(840, result.score)
        assertEquals(listOf(70, 30, 260, 70, 50, 300), with(result) {
            listOf(deviceScore, bankerizationScore, behaviorScore, stabilityScore, socialScore, incomeScore)
        })
        // 11 of 25 movements in the last 30 days of a 72-day span lift the inflow to 8000 × 1.056;
        // 35% of what is left after 1700 of base costs, as a 12-month principal at 1.5% a month.
        val expectedAmount = 0.35 * (8448.0 - 1700.0) * (1 - 1.015.pow(-12)) / 0.015
        assertEquals(expectedAmount, result.maxAmount, 0.5)
        assertEquals(listOf(6, 12, 24, 36), result.creditOptions.map { it.termMonths })
        assertEquals(0.18, result.annualRate, 1e-9)
        val r = 0.18 / 12
        val pmt12 = expectedAmount * r * (1 + r).pow(12) / ((1 + r).pow(12) - 1)
        assertEquals(12, result.creditTermMonths)
        assertEquals(pmt12, result.monthlyPayment, 0.5)
        assertTrue("Identidad validada con banco" in result.positiveFactors)

        val p2p = score(approved.copy(destinoCredito = "PERSONAL_P2P"))
        assertEquals(listOf(3, 6, 12), p2p.creditOptions.map { it.termMonths })
        assertEquals(0.36, p2p.annualRate, 1e-9)
    }

    @Test
    fun hardRejectionsReturnZeroWithTheirMessage() {
        val cases = mapOf(
            approved.copy(purgedTransactionsTotalAmount = 9000.0) to "Rechazado por manipulación de historial (autotransferencias excesivas)",
            approved.copy(deviceApps = approved.deviceApps + "com.bet365.casino") to "Rechazado por política de riesgo (Juegos de azar)",
            approved.copy(bankAccountName = "MARIA GOMEZ") to "Rechazado por discrepancia de identidad",
            approved.copy(masterIdsScore = 39) to "Rechazado por identidad digital insuficiente"
        )
        cases.forEach { (input, message) ->
            val result = score(input)
            assertEquals(message, result.message)
            assertEquals(CreditStatus.REJECTED, result.status)
            assertEquals(0, result.score)
            assertEquals(0.0, result.maxAmount, 0.0)
        }
        // A holder name made of bank words is ignored rather than compared, and not shown as validated.
        val bankWords = score(approved.copy(bankAccountName = "TRANSFERENCIA ACH"))
        assertEquals(CreditStatus.PRE_APPROVED, bankWords.status)
        assertEquals("Pendiente: Identidad no verificada", bankWords.identityVerification)
    }

    @Test
    fun seedCreditForIncompleteHistoryLowCoverageOrNoSlack() {
        val cases = listOf(
            approved.copy(canProceed = false),
            approved.copy(monthlyInflow = 500.0),
            approved.copy(actividadEconomica = "OTRO", dependientes = 4)
        )
        cases.forEach { input ->
            val result = score(input)
            assertEquals(CreditStatus.SEED_CREDIT, result.status)
            assertEquals(200.0, result.maxAmount, 0.0)
            assertTrue(result.score <= 400)
            assertTrue(result.message.startsWith("Crédito Semilla"))
        }
    }
}
