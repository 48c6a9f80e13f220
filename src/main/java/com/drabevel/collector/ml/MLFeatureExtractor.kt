/*
 * Builds one MLFeatureVector from stored bank statements, fraud alerts and earlier credit-score
 * records. extractFeatures pools every statement's transactions into one list and hands each
 * source to its own private builder; the builders share no state and need no call order. Kotlin's
 * average() returns NaN on an empty list, so each such mean is replaced with 0.0.
 */
package com.drabevel.collector.ml

import com.drabevel.collector.data.database.entities.BankStatementEntity
import com.drabevel.collector.data.database.entities.CreditScoreEntity
import com.drabevel.collector.data.database.entities.FraudAlertEntity
import com.drabevel.collector.data.models.ParsedTransaction
import com.drabevel.collector.data.models.TransactionType
import kotlin.math.sqrt

class MLFeatureExtractor {

    fun extractFeatures(
        statements: List<BankStatementEntity>,
        fraudAlerts: List<FraudAlertEntity>,
        history: List<CreditScoreEntity>
    ): MLFeatureVector {
        // Transactions from all statements are pooled, so counts and monthly figures span every
        // bank at once, and a statement passed twice counts twice.
        val transactions = statements.flatMap { it.transactions }

        return MLFeatureVector(
            transactionFeatures = extractTransactionFeatures(transactions),
            digitalFeatures = extractDigitalFeatures(statements),
            fraudFeatures = extractFraudFeatures(fraudAlerts),
            historyFeatures = extractHistoryFeatures(history)
        )
    }

    private fun extractTransactionFeatures(transactions: List<ParsedTransaction>): TransactionFeatures {
        // Movements of any other type fall into neither list but still count toward frequency,
        // size and balance figures.
        val incomeTransactions = transactions.filter { it.type == TransactionType.INGRESO }
        val expenseTransactions = transactions.filter { it.type == TransactionType.EGRESO }

        // This is a mean per transaction, used for the stability and ratio figures, unlike the
        // monthly averages below.
        val avgIncome = incomeTransactions.map { it.amount }.average().takeIf { !it.isNaN() } ?: 0.0
        val avgExpenses = expenseTransactions.map { it.amount }.average().takeIf { !it.isNaN() } ?: 0.0

        // The monthly figures spread each total over the months the movements cover.
        val monthsCovered = calculateMonthsCovered(transactions)

        // Stability is standard deviation over mean: incomes 100 and 300 give mean 200 and
        // deviation 100, so incomeStability is 0.5.
        val incomeStdDev = calculateStdDev(incomeTransactions.map { it.amount })
        val expenseStdDev = calculateStdDev(expenseTransactions.map { it.amount })

        // coerceAtLeast(1) avoids dividing by zero when no date parses; then the monthly figures
        // equal plain totals. incomeToExpenseRatio compares per-transaction means, so one salary
        // of 2000 against ten expenses of 100 gives 20.
        return TransactionFeatures(
            avgMonthlyIncome = incomeTransactions.sumOf { it.amount } / monthsCovered.coerceAtLeast(1),
            avgMonthlyExpenses = expenseTransactions.sumOf { it.amount } / monthsCovered.coerceAtLeast(1),
            incomeStability = if (avgIncome > 0) incomeStdDev / avgIncome else 0.0,
            expenseStability = if (avgExpenses > 0) expenseStdDev / avgExpenses else 0.0,
            transactionFrequency = transactions.size,
            avgTransactionSize = transactions.map { it.amount }.average().takeIf { !it.isNaN() } ?: 0.0,
            maxSingleTransaction = transactions.maxOfOrNull { it.amount } ?: 0.0,
            incomeToExpenseRatio = if (avgExpenses > 0) avgIncome / avgExpenses else 0.0,
            monthsCovered = monthsCovered,
            hasGaps = false,
            seasonalityScore = 0.0,
            avgBalance = transactions.mapNotNull { it.balance }.average().takeIf { !it.isNaN() } ?: 0.0,
            minBalance = transactions.mapNotNull { it.balance }.minOrNull() ?: 0.0,
            balanceVolatility = calculateStdDev(transactions.mapNotNull { it.balance })
        )
    }

    /**
     * Counts distinct bankName values: three statements from two banks give 2.
     */
    private fun extractDigitalFeatures(statements: List<BankStatementEntity>): DigitalFeatures {
        return DigitalFeatures(
            financialAppsCount = statements.groupBy { it.bankName }.size,
            hasGamblingApps = false,
            hasBudgetingApps = false,
            deviceAge = 0,
            locationStability = 0.0,
            photoHistoryDepth = 0
        )
    }

    private fun extractFraudFeatures(alerts: List<FraudAlertEntity>): FraudFeatures {
        // Each field counts alerts whose type equals that exact string; alerts of other types are
        // ignored.
        return FraudFeatures(
            documentTamperingScore = alerts.count { it.type == "TAMPERED" }.toDouble(),
            circularTransactionCount = alerts.count { it.type == "CIRCULAR" },
            balanceInflationEvents = alerts.count { it.type == "BALANCE_INFLATION" },
            identityMismatchScore = 0.0,
            statementFreshnessScore = alerts.count { it.type == "STALE" }.toDouble()
        )
    }

    private fun extractHistoryFeatures(history: List<CreditScoreEntity>): CreditHistoryFeatures {
        val scores = history.map { it.score }
        // scoreImprovement is last minus first in the order the list arrives, so the caller's
        // ordering sets its sign: 600, 650, 700 give 100.
        return CreditHistoryFeatures(
            previousScores = scores,
            scoreImprovement = if (scores.size >= 2) (scores.last() - scores.first()).toDouble() else 0.0,
            analysisFrequency = history.size,
            avgDeclaredIncome = history.map { it.declaredIncome }.average().takeIf { !it.isNaN() } ?: 0.0,
            incomeAccuracy = if (history.isNotEmpty()) {
                // Records with declaredIncome of zero or less add 0.0 but still count in the
                // average; observed 1200 over declared 1000 gives 1.2.
                history.map { if (it.declaredIncome > 0) it.observedIncome / it.declaredIncome else 0.0 }
                    .average().takeIf { !it.isNaN() } ?: 0.0
            } else 0.0
        )
    }

    /**
     * Population deviation dividing by n; an empty list or a single value gives 0.0.
     */
    private fun calculateStdDev(values: List<Double>): Double {
        if (values.isEmpty()) return 0.0
        val mean = values.average()
        val variance = values.map { (it - mean) * (it - mean) }.average()
        return sqrt(variance)
    }

    // Counts distinct year-month keys; dates that cannot be split are skipped
    private fun calculateMonthsCovered(transactions: List<ParsedTransaction>): Int {
        return transactions.mapNotNull { tx ->
            try {
                // Expects day/month/year, so "5/3/2024" and "05/03/2024" both become "2024-03";
                // fewer than three parts throws and is caught below.
                val parts = tx.date.split("/")
                "${parts[2]}-${parts[1].padStart(2, '0')}"
            } catch (e: Exception) {
                null
            }
        }.distinct().size
    }
}
