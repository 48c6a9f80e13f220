/*
 * Builds the analysis screen from five StateFlows on AnalysisViewModel, each collected as Compose
 * State so that a change in any of them recomposes the screen. An empty statement list shows a
 * centered message. Otherwise a LazyColumn takes its items from AnalysisListContent, which
 * receives the State holders themselves rather than their values. The summary, monthly, category
 * and bank cards all use AnalysisCard for the bordered white frame and AnalysisRow for label and
 * value lines. Every Bs. amount passes through money, so all cards share one number format.
 */
package com.drabevel.collector.ui.screens.analysis

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.drabevel.collector.ui.screens.extractos.DangerColor
import com.drabevel.collector.ui.screens.extractos.Slate200
import com.drabevel.collector.ui.screens.extractos.Slate500
import com.drabevel.collector.ui.screens.extractos.Slate900
import com.drabevel.collector.ui.screens.extractos.SuccessColor
import java.util.Locale

/**
 * Análisis de los extractos guardados: resumen, flujo mensual, categorías y comparación de bancos.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AnalysisScreen(
    onNavigateBack: () -> Unit,
    viewModel: AnalysisViewModel = viewModel()
) {
    // collectAsState on a StateFlow starts from the flow's current value, so no initial value is
    // given. Only statements is read in this function; the other four are handed on as State
    // objects.
    val statements = viewModel.statements.collectAsState()
    val summary = viewModel.summary.collectAsState()
    val monthlyData = viewModel.monthlyData.collectAsState()
    val categoryData = viewModel.categoryData.collectAsState()
    val bankComparison = viewModel.bankComparison.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Análisis Financiero", fontWeight = FontWeight.Bold, color = Slate900) },
                navigationIcon = { AnalysisBackButton(onNavigateBack).Content() }
            )
        }
    ) { paddingValues ->
        if (statements.value.isEmpty()) {
            // This branch depends only on the statement list; the summary, monthly, category and
            // bank data are not checked here.
            Box(Modifier.fillMaxSize().padding(paddingValues), contentAlignment = Alignment.Center) {
                Text("No hay extractos guardados para analizar", color = Slate500)
            }
        } else {
            // paddingValues keeps the list clear of the top bar. contentPadding adds a 16dp inset
            // inside the scrollable area, so the first and last items are not flush with the
            // edges.
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(paddingValues),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                content = AnalysisListContent(summary, SuccessColor, monthlyData, categoryData, bankComparison)
            )
        }
    }
}

/**
 * Lays out the summary as label and value rows in a fixed order.
 */
@Composable
internal fun SummaryCard(summary: AnalysisSummary, primaryGreen: Color) {
    AnalysisCard("Resumen", primaryGreen) {
        AnalysisRow("Ingresos totales", "Bs. ${money(summary.totalIncome)}", SuccessColor)
        AnalysisRow("Egresos totales", "Bs. ${money(summary.totalExpenses)}", DangerColor)
        // A balance of exactly zero counts as non-negative and takes SuccessColor; for example,
        // -0.01 switches it to DangerColor.
        AnalysisRow("Balance neto", "Bs. ${money(summary.netBalance)}", if (summary.netBalance >= 0) SuccessColor else DangerColor)
        // Counts are shown as plain integers, without the Bs. prefix or money formatting.
        AnalysisRow("Transacciones", "${summary.totalTransactions}")
        AnalysisRow("Promedio por transacción", "Bs. ${money(summary.avgTransactionAmount)}")
        AnalysisRow("Mayor transacción", "Bs. ${money(summary.largestTransaction)}")
        // A blank description is skipped, so no empty line appears under the largest amount.
        if (summary.largestTransactionDesc.isNotBlank()) {
            Text(summary.largestTransactionDesc, color = Slate500, style = MaterialTheme.typography.bodySmall)
        }
        AnalysisRow("Bancos", "${summary.bankCount}")
        AnalysisRow("Meses cubiertos", "${summary.monthsCovered}")
    }
}

/**
 * The data must hold at least one month, because maxOf throws NoSuchElementException on an empty
 * list. When every income and expense is zero or negative, takeIf falls back to 1.0, so the
 * divisions below never divide by zero.
 */
@Composable
internal fun MonthlyChartCard(data: List<MonthlyData>, primaryGreen: Color) {
    // Bars are scaled to the largest monthly income or expense, so the biggest one fills the row.
    val max = data.maxOf { maxOf(it.income, it.expenses) }.takeIf { it > 0 } ?: 1.0
    AnalysisCard("Flujo mensual", primaryGreen) {
        data.forEach { month ->
            Text(
                "${month.month} · ${month.transactionCount} transacciones · Balance Bs. ${money(month.balance)}",
                color = Slate900,
                style = MaterialTheme.typography.labelMedium
            )
            // For example, income 3000 and expenses 1500 with a max of 3000 give bars of 1.0 and
            // 0.5 of the row width. A negative amount gives a negative fraction, which ChartBar
            // clamps to 0.
            ChartBar((month.income / max).toFloat(), primaryGreen, "Ingresos Bs. ${money(month.income)}")
            ChartBar((month.expenses / max).toFloat(), DangerColor, "Egresos Bs. ${money(month.expenses)}")
        }
    }
}

/**
 * Each category gets a label and value row plus a bar whose fill is percentage / 100, so
 * percentage is read on a 0–100 scale. For example, 25.5 shows as 25.5% with the locale's decimal
 * separator and fills about a quarter of the bar.
 */
@Composable
internal fun CategoryCard(data: List<CategoryData>, primaryGreen: Color) {
    AnalysisCard("Categorías", primaryGreen) {
        data.forEach { category ->
            AnalysisRow(
                "${category.name} (${category.count})",
                "Bs. ${money(category.amount)} · ${String.format(Locale("es", "BO"), "%.1f", category.percentage)}%"
            )
            LinearProgressIndicator(
                progress = { category.percentage / 100f },
                modifier = Modifier.fillMaxWidth(),
                color = primaryGreen,
                trackColor = Slate200
            )
        }
    }
}

/**
 * Each bank gets its name in bold followed by four rows, in list order. Only the column spacing
 * separates one bank from the next.
 */
@Composable
internal fun BankComparisonCard(data: List<BankData>, primaryGreen: Color) {
    AnalysisCard("Comparación de bancos", primaryGreen) {
        data.forEach { bank ->
            Text(bank.name, color = Slate900, fontWeight = FontWeight.Bold)
            AnalysisRow("Ingresos", "Bs. ${money(bank.totalIncome)}", SuccessColor)
            AnalysisRow("Egresos", "Bs. ${money(bank.totalExpenses)}", DangerColor)
            AnalysisRow("Transacciones / extractos", "${bank.transactionCount} / ${bank.statementCount}")
            AnalysisRow("Saldo promedio", "Bs. ${money(bank.avgBalance)}")
        }
    }
}

/**
 * Shared frame for every analysis card: a full-width white card with a 1dp Slate200 border and a
 * title in the accent color. The caller's content follows in a Column spaced by 6dp, which is why
 * content runs in ColumnScope.
 */
@Composable
private fun AnalysisCard(title: String, primaryGreen: Color, content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, Slate200)
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, color = primaryGreen, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}

@Composable
private fun AnalysisRow(label: String, value: String, valueColor: Color = Slate900) {
    // weight(1f) gives the label all the width the value does not need. A long label therefore
    // wraps while the value keeps its full width at the right end.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = Slate500, modifier = Modifier.weight(1f))
        Text(value, color = valueColor, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Emits the bar and then its caption with no wrapper, so both stack in the caller's Column with
 * that column's spacing.
 */
@Composable
private fun ChartBar(fraction: Float, color: Color, label: String) {
    // coerceIn clamps the fraction to 0..1, so the bar never exceeds the row width and never gets
    // a negative width.
    Box(
        modifier = Modifier
            .fillMaxWidth(fraction.coerceIn(0f, 1f))
            .height(8.dp)
            .background(color, RoundedCornerShape(4.dp))
    )
    Text(label, color = Slate500, style = MaterialTheme.typography.labelSmall)
}

/**
 * Formats with two decimals and grouping separators by the es-BO locale, whatever the device
 * locale is. Every Bs. amount on this screen goes through here.
 */
private fun money(amount: Double) = String.format(Locale("es", "BO"), "%,.2f", amount)
