package com.drabevel.collector.ui.screens.statements

import com.drabevel.collector.data.models.ParsedTransaction

/**
 * Reporte de extractos: los guardados y uno por app con las transacciones de sus notificaciones.
 */
data class StatementsReport(
    val statements: List<StatementReportItem> = emptyList()
)

data class StatementReportItem(
    val bankName: String,
    val fileName: String,
    val transactions: List<ParsedTransaction>
)
