/*
 * Turns stored bank statements into the aggregates an analysis screen shows. On creation it
 * subscribes to the repository's statement flow. Each emitted list is published and passed to
 * processData, which flattens every transaction and recomputes monthly totals, keyword categories,
 * a per-bank comparison and an overall summary, each on its own StateFlow. Every emission replaces
 * all of these values, so results always follow the latest list rather than accumulating.
 */
package com.drabevel.collector.ui.screens.analysis

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.drabevel.collector.data.database.ScoringDatabase
import com.drabevel.collector.data.database.entities.BankStatementEntity
import com.drabevel.collector.data.models.ParsedTransaction
import com.drabevel.collector.data.models.TransactionType
import com.drabevel.collector.data.repository.ScoringRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel para la pantalla de análisis financiero.
 */
class AnalysisViewModel(application: Application) : AndroidViewModel(application) {

    private val database = ScoringDatabase.getDatabase(application)
    private val repository = ScoringRepository(database)

    /**
     * Each mutable flow stays private and is exposed only through a read-only StateFlow view, so
     * only this class can publish values.
     */
    private val _statements = MutableStateFlow<List<BankStatementEntity>>(emptyList())
    val statements: StateFlow<List<BankStatementEntity>> = _statements.asStateFlow()

    private val _monthlyData = MutableStateFlow<List<MonthlyData>>(emptyList())
    val monthlyData: StateFlow<List<MonthlyData>> = _monthlyData.asStateFlow()

    private val _categoryData = MutableStateFlow<List<CategoryData>>(emptyList())
    val categoryData: StateFlow<List<CategoryData>> = _categoryData.asStateFlow()

    private val _bankComparison = MutableStateFlow<List<BankData>>(emptyList())
    val bankComparison: StateFlow<List<BankData>> = _bankComparison.asStateFlow()

    /**
     * Null both before the first emission and whenever the statement list is empty.
     */
    private val _summary = MutableStateFlow<AnalysisSummary?>(null)
    val summary: StateFlow<AnalysisSummary?> = _summary.asStateFlow()

    init {
        // Collection starts with the ViewModel and stops when viewModelScope is cancelled.
        loadData()
    }

    private fun loadData() {
        viewModelScope.launch {
            // collect keeps suspending for as long as the flow lives, so every new statement list
            // triggers a full recomputation.
            repository.getAllStatements().collect { statementList ->
                _statements.value = statementList
                // Statements are published before the derived data, so an observer can briefly see
                // new statements next to the previous aggregates.
                processData(statementList)
            }
        }
    }

    private fun processData(statements: List<BankStatementEntity>) {
        // An empty list clears monthly, category, bank and summary data before it returns, so
        // nothing of deleted statements stays.
        if (statements.isEmpty()) {
            _monthlyData.value = emptyList()
            _categoryData.value = emptyList()
            _bankComparison.value = emptyList()
            _summary.value = null
            return
        }

        val allTransactions = statements.flatMap { it.transactions }

        // Calcular datos mensuales
        _monthlyData.value = calculateMonthlyData(allTransactions)

        // Calcular categorías
        _categoryData.value = calculateCategoryData(allTransactions)

        // Calcular comparación de bancos
        _bankComparison.value = calculateBankComparison(statements)

        // Calcular resumen
        _summary.value = calculateSummary(allTransactions, statements)
    }

    /**
     * Builds one entry per month key and returns the entries sorted by that key.
     */
    private fun calculateMonthlyData(transactions: List<ParsedTransaction>): List<MonthlyData> {
        val monthlyMap = mutableMapOf<String, MutableList<ParsedTransaction>>()

        transactions.forEach { tx ->
            val month = try {
                // The third slash field becomes the year and the second becomes the zero-padded
                // month, so "05/3/2024" gives "2024-03". A date with fewer than three fields
                // throws an index error and falls into "Unknown".
                val parts = tx.date.split("/")
                "${parts[2]}-${parts[1].padStart(2, '0')}"
            } catch (e: Exception) {
                "Unknown"
            }
            monthlyMap.getOrPut(month) { mutableListOf() }.add(tx)
        }

        // String sorting keeps "yyyy-MM" keys chronological for four-digit years, and "Unknown"
        // sorts after them because letters follow digits.
        return monthlyMap.map { (month, txList) ->
            val income = txList.filter { it.type == TransactionType.INGRESO }.sumOf { it.amount }
            val expense = txList.filter { it.type == TransactionType.EGRESO }.sumOf { it.amount }
            MonthlyData(
                month = month,
                income = income,
                expenses = expense,
                balance = income - expense,
                transactionCount = txList.size
            )
        }.sortedBy { it.month }
    }

    /**
     * Assigns transactions to categories by matching keywords in the description, ignoring case.
     */
    private fun calculateCategoryData(transactions: List<ParsedTransaction>): List<CategoryData> {
        // Categorización simple basada en descripción
        val categoryKeywords = mapOf(
            "Transferencias" to listOf("transferencia", "envio", "retiro"),
            "Servicios" to listOf("pago", "servicio", "recarga"),
            "Compras" to listOf("compra", "tienda", "comercio"),
            "Otros" to listOf()
        )

        // Each category filters independently, so a description such as "pago transferencia" is
        // counted in both Transferencias and Servicios. Otros holds only transactions that match
        // no keyword at all.
        val categorized = categoryKeywords.map { (category, keywords) ->
            val categoryTxs = if (keywords.isEmpty()) {
                // "Otros" - transacciones que no matchean otras categorías
                transactions.filter { tx ->
                    categoryKeywords.filterKeys { it != "Otros" }.values.none { kws ->
                        kws.any { kw -> tx.description.contains(kw, ignoreCase = true) }
                    }
                }
            } else {
                transactions.filter { tx ->
                    keywords.any { kw -> tx.description.contains(kw, ignoreCase = true) }
                }
            }

            CategoryData(
                name = category,
                amount = categoryTxs.sumOf { it.amount },
                count = categoryTxs.size,
                percentage = 0f
            )
        }

        // Calcular porcentajes
        val total = categorized.sumOf { it.amount }
        // Percentages are shares of the summed category amounts, regardless of type, so
        // overlapping matches also enlarge the total. For example, 300 and 100 give 75% and 25%.
        // Empty categories are dropped only after the percentages are computed.
        return categorized.map { cat ->
            cat.copy(
                percentage = if (total > 0) (cat.amount / total * 100).toFloat() else 0f
            )
        }.filter { it.count > 0 }
    }

    private fun calculateBankComparison(statements: List<BankStatementEntity>): List<BankData> {
        // Banks are grouped by exact bankName and ordered by total income, highest first.
        return statements.groupBy { it.bankName }.map { (bankName, bankStatements) ->
            val allTx = bankStatements.flatMap { it.transactions }
            val income = allTx.filter { it.type == TransactionType.INGRESO }.sumOf { it.amount }
            val expense = allTx.filter { it.type == TransactionType.EGRESO }.sumOf { it.amount }
            // Averages only the non-null balances. With none, average() returns NaN, which is
            // replaced by 0.0.
            val avgBalance = allTx.mapNotNull { it.balance }.average().takeIf { !it.isNaN() } ?: 0.0

            BankData(
                name = bankName,
                totalIncome = income,
                totalExpenses = expense,
                transactionCount = allTx.size,
                statementCount = bankStatements.size,
                avgBalance = avgBalance
            )
        }.sortedByDescending { it.totalIncome }
    }

    private fun calculateSummary(
        transactions: List<ParsedTransaction>,
        statements: List<BankStatementEntity>
    ): AnalysisSummary {
        val totalIncome = transactions
            .filter { it.type == TransactionType.INGRESO }
            .sumOf { it.amount }

        val totalExpense = transactions
            .filter { it.type == TransactionType.EGRESO }
            .sumOf { it.amount }

        // The mean covers every amount, whatever its type. The guard matters because non-empty
        // statements can still hold no transactions.
        val avgTransaction = if (transactions.isNotEmpty()) {
            transactions.sumOf { it.amount } / transactions.size
        } else 0.0

        // maxByOrNull keeps the first transaction among ties and returns null for an empty list,
        // which yields 0.0 and an empty description.
        val maxTransaction = transactions.maxByOrNull { it.amount }

        return AnalysisSummary(
            totalIncome = totalIncome,
            totalExpenses = totalExpense,
            netBalance = totalIncome - totalExpense,
            totalTransactions = transactions.size,
            avgTransactionAmount = avgTransaction,
            largestTransaction = maxTransaction?.amount ?: 0.0,
            largestTransactionDesc = maxTransaction?.description ?: "",
            bankCount = statements.groupBy { it.bankName }.size,
            monthsCovered = calculateMonthsCovered(transactions)
        )
    }

    /**
     * Counts distinct month keys built the same way as in calculateMonthlyData. Unparsable dates
     * are dropped here instead of becoming "Unknown", so the result can be one less than the
     * number of monthlyData entries.
     */
    private fun calculateMonthsCovered(transactions: List<ParsedTransaction>): Int {
        val months = transactions.mapNotNull { tx ->
            try {
                val parts = tx.date.split("/")
                "${parts[2]}-${parts[1].padStart(2, '0')}"
            } catch (e: Exception) {
                null
            }
        }.distinct()
        return months.size
    }
}
