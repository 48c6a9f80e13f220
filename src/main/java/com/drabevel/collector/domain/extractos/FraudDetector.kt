package com.drabevel.collector.domain.extractos

import com.drabevel.collector.data.models.BankStatement
import com.drabevel.collector.data.models.ParsedTransaction
import com.drabevel.collector.data.models.TransactionType
import kotlin.math.abs

/**
 * Reglas de detección de fraude sobre los extractos cargados.
 */
class FraudDetector {

    /**
     * true si el extracto se descargó hace como mucho maxMinutes minutos (minutos enteros).
     */
    fun validateFreshness(downloadTimestamp: Long, maxMinutes: Long): Boolean {
        return (System.currentTimeMillis() - downloadTimestamp) / 60000 <= maxMinutes
    }

    /**
     * Dinero que sale de un banco y entra al otro el mismo día por el mismo monto, en ambos sentidos.
     */
    fun detectCircularTransactions(
        bank1: String, txs1: List<ParsedTransaction>,
        bank2: String, txs2: List<ParsedTransaction>
    ): List<FraudAlert> {
        fun circular(from: String, out: List<ParsedTransaction>, to: String, inc: List<ParsedTransaction>) =
            out.filter { it.type == TransactionType.EGRESO }.mapNotNull { tx ->
                inc.firstOrNull {
                    it.type == TransactionType.INGRESO && day(it) == day(tx) && abs(it.amount - abs(tx.amount)) < 0.01
                }?.let { FraudAlert.CircularTransaction(from, to, abs(tx.amount), day(tx), FraudSeverity.HIGH) }
            }
        return circular(bank1, txs1, bank2, txs2) + circular(bank2, txs2, bank1, txs1)
    }

    /**
     * Un depósito más de cinco veces mayor que el promedio de los demás depósitos (se necesitan al menos 3).
     */
    fun detectBalanceInflation(txs: List<ParsedTransaction>): FraudAlert? {
        val deposits = txs.filter { it.type == TransactionType.INGRESO }
        if (deposits.size < 3) return null
        val largest = deposits.maxBy { it.amount }
        val average = (deposits.sumOf { it.amount } - largest.amount) / (deposits.size - 1)
        if (average <= 0 || largest.amount <= average * INFLATION_FACTOR) return null
        return FraudAlert.BalanceInflation(largest.amount, average, largest.date, FraudSeverity.HIGH)
    }

    /**
     * Extractos ordenados del más antiguo al más reciente: el primer saldo de cada uno debe seguir
     * del último saldo del anterior más o menos su primer movimiento.
     */
    fun validateBalanceContinuity(statements: List<BankStatement>): List<FraudAlert> {
        return statements.zipWithNext().mapNotNull { (previous, next) ->
            val lastBalance = previous.transactions.lastOrNull { it.balance != null }?.balance ?: return@mapNotNull null
            val first = next.transactions.firstOrNull { it.balance != null } ?: return@mapNotNull null
            val expected = lastBalance + if (first.type == TransactionType.EGRESO) -abs(first.amount) else first.amount
            val difference = abs(first.balance!! - expected)
            if (difference <= 1.0) null
            else FraudAlert.BalanceDiscontinuity(month(previous), month(next), difference, FraudSeverity.MEDIUM)
        }
    }

    /**
     * Los titulares conocidos coinciden si cada nombre comparte al menos dos palabras con el
     * primero (o todas, si alguno tiene una sola).
     */
    fun validateOwnerConsistency(groups: List<BankGroup>): Boolean {
        val names = groups.mapNotNull { group ->
            group.ownerName?.uppercase()?.split(" ")?.filter { it.isNotBlank() }?.toSet()?.takeIf { it.isNotEmpty() }
        }
        val first = names.firstOrNull() ?: return true
        return names.all { (it intersect first).size >= minOf(2, it.size, first.size) }
    }

    private fun day(tx: ParsedTransaction) = tx.date.substringBefore(" ")

    private fun month(statement: BankStatement): String {
        val parts = statement.transactions.firstOrNull()?.date?.substringBefore(" ")?.split("/")
        return if (parts != null && parts.size == 3) "${parts[2]}-${parts[1].padStart(2, '0')}" else statement.fileName
    }

    companion object {
        private const val INFLATION_FACTOR = 5.0
    }
}
