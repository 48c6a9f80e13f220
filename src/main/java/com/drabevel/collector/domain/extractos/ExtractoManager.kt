/*
 * Keeps an in-memory list of uploaded bank statements and republishes derived state through two
 * StateFlows whenever that list changes. Each add or remove first rebuilds the per-bank groups and
 * then the validation, and that order matters because updateValidation reads _bankGroups.value.
 * Validation gathers alerts from a FraudDetector and picks a credit level from how many banks
 * cover three consecutive months. clear resets both flows directly without recomputing anything.
 */
package com.drabevel.collector.domain.extractos

import com.drabevel.collector.data.models.BankStatement
import com.drabevel.collector.data.models.ParsedTransaction
import com.drabevel.collector.data.models.TransactionType
import java.time.YearMonth
import kotlin.math.abs
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ExtractoManager {
    private val _bankGroups = MutableStateFlow<List<BankGroup>>(emptyList())
    val bankGroups: StateFlow<List<BankGroup>> = _bankGroups.asStateFlow()
    
    /**
     * Null whenever there are no groups, either after clear or after the last statement is
     * removed.
     */
    private val _validation = MutableStateFlow<ExtractosValidation?>(null)
    val validation: StateFlow<ExtractosValidation?> = _validation.asStateFlow()
    
    private val fraudDetector = FraudDetector()
    private val statements = mutableListOf<BankStatement>()
    
    /**
     * Agregar un nuevo extracto
     */
    fun addStatement(statement: BankStatement) {
        // Evitar duplicados por hash
        if (statements.any { 
            // A statement counts as a duplicate on a matching file hash, or on a matching
            // non-empty content hash; empty content hashes are never compared, so two files that
            // both lack one are both kept.
            it.fileHash == statement.fileHash || 
            (it.contentHash.isNotEmpty() && it.contentHash == statement.contentHash) 
        }) {
            // A duplicate is dropped without any signal and leaves both flows unchanged.
            return
        }
        
        statements.add(statement)
        updateGroups()
        updateValidation()
    }
    
    /**
     * Remover un extracto
     */
    fun removeStatement(fileHash: String) {
        // Recomputes both flows even when nothing matched; once the list is empty, groups become
        // empty and validation becomes null.
        statements.removeAll { it.fileHash == fileHash }
        updateGroups()
        updateValidation()
    }
    
    /**
     * Limpiar todos los extractos
     */
    fun clear() {
        statements.clear()
        _bankGroups.value = emptyList()
        _validation.value = null
    }
    
    /**
     * Obtener todas las transacciones de todos los extractos
     */
    fun getAllTransactions(): List<ParsedTransaction> {
        return statements.flatMap { it.transactions }
    }
    
    /**
     * Agrupar extractos por banco
     */
    private fun updateGroups() {
        // Groups by exact bankName, so differently spelled names form separate groups; within a
        // group, statements with no creationDate are treated as 0 and sort first.
        val groups = statements
            .groupBy { it.bankName }
            .map { (bankName, bankStatements) ->
                val sorted = bankStatements.sortedBy { it.creationDate ?: 0L }
                
                // Extraer meses; two statements of one month count it once, so they cannot break
                // a run
                val months = sorted.mapNotNull { extractMonthFromStatement(it) }.distinct()
                
                // Verificar 3 meses consecutivos
                val isComplete = hasThreeConsecutiveMonths(months)
                
                // Extraer nombre del titular
                val ownerName = sorted.firstOrNull()?.let { extractOwnerName(it) }
                
                // Calcular totales
                val allTxs = sorted.flatMap { it.transactions }
                // Income sums raw amounts while expenses sum absolute values, so expenses come out
                // positive whether egress amounts are stored signed or not.
                val totalIncome = allTxs.filter { it.type == TransactionType.INGRESO }.sumOf { it.amount }
                val totalExpenses = allTxs.filter { it.type == TransactionType.EGRESO }.sumOf { abs(it.amount) }
                
                BankGroup(
                    bankName = bankName,
                    statements = sorted,
                    monthsCovered = months,
                    isComplete = isComplete,
                    ownerName = ownerName,
                    totalTransactions = allTxs.size,
                    totalIncome = totalIncome,
                    totalExpenses = totalExpenses
                )
            }
        
        _bankGroups.value = groups
    }
    
    /**
     * Actualizar validación con alertas de fraude
     */
    private fun updateValidation() {
        val groups = _bankGroups.value
        
        if (groups.isEmpty()) {
            _validation.value = null
            return
        }
        
        val alerts = mutableListOf<FraudAlert>()
        
        // Alerta 1: PDFs viejos (>3 minutos desde descarga)
        statements.forEach { stmt ->
            if (!fraudDetector.validateFreshness(stmt.downloadTimestamp, 3)) {
                // Integer division floors to whole minutes, e.g. 359999 ms ago reports 5.
                val minutesAgo = (System.currentTimeMillis() - stmt.downloadTimestamp) / 60000
                alerts.add(FraudAlert.StalePDF(
                    stmt.fileName,
                    minutesAgo
                ))
            }
        }
        
        // Alerta 2: Metadata PDF modificado
        statements.forEach { stmt ->
            if (stmt.wasModified) {
                alerts.add(FraudAlert.TamperedDocument(
                    stmt.fileName,
                    "Metadata indica modificación post-creación"
                ))
            }
        }
        
        // Alerta 3: Transferencias circulares entre bancos
        for (i in 0 until groups.size - 1) {
            // Each unordered pair of groups is compared once: groups A, B, C give A-B, A-C and
            // B-C, and a single group gives no pairs.
            for (j in i + 1 until groups.size) {
                val txsGroup1 = groups[i].statements.flatMap { it.transactions }
                val txsGroup2 = groups[j].statements.flatMap { it.transactions }
                
                val circularAlerts = fraudDetector.detectCircularTransactions(
                    groups[i].bankName, txsGroup1,
                    groups[j].bankName, txsGroup2
                )
                
                alerts.addAll(circularAlerts)
            }
        }
        
        // Alerta 4: Inflación de saldo
        val inflationAlerts = groups.mapNotNull { group ->
            val allTxs = group.statements.flatMap { it.transactions }
            // mapNotNull keeps at most one inflation alert per group and drops nulls.
            fraudDetector.detectBalanceInflation(allTxs)
        }
        alerts.addAll(inflationAlerts)
        
        // Alerta 5: Gaps en balance
        groups.forEach { group ->
            val gapAlerts = fraudDetector.validateBalanceContinuity(group.statements)
            alerts.addAll(gapAlerts)
        }
        
        // Alerta 6: Inconsistencia de titular
        if (!fraudDetector.validateOwnerConsistency(groups)) {
            alerts.add(FraudAlert.TamperedDocument(
                "Multiple banks",
                "Nombres de titulares no coinciden entre bancos",
                FraudSeverity.HIGH
            ))
        }
        
        // Determinar nivel crediticio
        val completeGroups = groups.filter { it.isComplete }
        // Wallets are recognized by case-insensitive substrings of the bank name, and a wallet
        // group counts here even if it is not complete.
        val hasWallet = groups.any { 
            it.bankName.contains("Yape", true) || 
            it.bankName.contains("Tigo", true) || 
            it.bankName.contains("Altoke", true) 
        }
        
        // Two complete banks give GOLD regardless of wallets, one complete bank plus any Yape
        // group gives SILVER, and zero complete banks fall to BRONZE even with a wallet.
        val level = when {
            completeGroups.size >= 2 -> CreditLevel.GOLD
            completeGroups.size == 1 && hasWallet -> CreditLevel.SILVER
            completeGroups.size == 1 -> CreditLevel.BRONZE
            else -> CreditLevel.BRONZE
        }
        
        // Calcular maxScorePossible según nivel
        val maxScore = when (level) {
            CreditLevel.GOLD -> 1000
            CreditLevel.SILVER -> 850
            CreditLevel.BRONZE -> 700
        }
        
        // With no complete bank this is false, although level still reports BRONZE and maxScore
        // 700.
        val canProceed = completeGroups.isNotEmpty()
        
        _validation.value = ExtractosValidation(
            level = level,
            bankGroups = groups,
            fraudAlerts = alerts,
            canProceed = canProceed,
            maxScorePossible = maxScore
        )
    }
    
    private fun extractMonthFromStatement(statement: BankStatement): String? {
        return try {
            // Only the first transaction's date decides the month, so a statement with no
            // transactions contributes no month.
            val tx = statement.transactions.firstOrNull() ?: return null
            // Expects day/month/year with an optional time after a space, e.g. "15/03/2024 10:22"
            // gives "2024-03"; any other shape throws and is caught as null.
            val parts = tx.date.split("/")
            val month = parts[1].toInt()
            val year = parts[2].substringBefore(" ").toInt()
            "$year-${month.toString().padStart(2, '0')}"
        } catch (e: Exception) {
            null
        }
    }
    
    private fun hasThreeConsecutiveMonths(months: List<String>): Boolean {
        if (months.size < 3) return false
        
        // Plain string sorting matches calendar order because keys are zero-padded year-month
        // strings.
        val sortedMonths = months.sorted()
        
        // Slides a window over three adjacent sorted months; 2023-12, 2024-01, 2024-02 passes
        // because plusMonths crosses the year boundary.
        for (i in 0..sortedMonths.size - 3) {
            val m1 = parseMonth(sortedMonths[i])
            val m2 = parseMonth(sortedMonths[i + 1])
            val m3 = parseMonth(sortedMonths[i + 2])
            
            // A window containing an unparseable month is skipped rather than failing the whole
            // check.
            if (m1 != null && m2 != null && m3 != null) {
                if (m2 == m1.plusMonths(1) && m3 == m2.plusMonths(1)) {
                    return true
                }
            }
        }
        return false
    }
    
    private fun parseMonth(monthStr: String): YearMonth? {
        return try {
            val parts = monthStr.split("-")
            YearMonth.of(parts[0].toInt(), parts[1].toInt())
        } catch (e: Exception) {
            null
        }
    }
    
    private fun extractOwnerName(statement: BankStatement): String? {
        // Usar ownerName del modelo si está disponible
        return statement.ownerName
    }
}
