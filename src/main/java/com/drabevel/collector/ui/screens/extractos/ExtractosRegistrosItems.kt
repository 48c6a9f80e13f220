/*
 * Draws the summary strip and the numbered transaction cards for the statement records list.
 * formatBs turns an amount into a fixed-locale "Bs. " string, and SummaryCardContent uses it for
 * the income and expense totals. TransactionRowItem picks the card colours from the record's
 * transaction type and adds a "#index · file" header. It hands the card body to
 * TransactionCardContent, passing the income flag it has already worked out.
 */
package com.drabevel.collector.ui.screens.extractos

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drabevel.collector.data.models.TransactionType
import java.util.Locale

/**
 * The es-BO locale is given explicitly, so "%,.2f" groups thousands and rounds to two decimals
 * with the same separators on every device. A negative amount keeps its minus sign after the "Bs.
 * " prefix.
 */
internal fun formatBs(amount: Double) = "Bs. ${String.format(Locale("es", "BO"), "%,.2f", amount)}"

/**
 * Movimientos mostrados con sus totales de ingresos y egresos.
 */
@Composable
internal fun ColumnScope.SummaryCardContent(
    records: List<TransactionWithBank>,
    income: Double,
    expenses: Double,
) {
    // SpaceBetween pins the first value to the left edge and the last to the right, with the
    // middle one spaced evenly between them.
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // The count comes from records.size, but the totals come in as separate arguments and are
        // not checked here. The caller must work all three out from the same list.
        SummaryValue("MOVIMIENTOS", records.size.toString(), Slate800)
        SummaryValue("INGRESOS", formatBs(income), SuccessColor)
        SummaryValue("EGRESOS", formatBs(expenses), DangerColor)
    }
}

@Composable
private fun SummaryValue(label: String, value: String, color: Color) {
    Column {
        Text(label, color = Slate500, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
        Text(value, color = color, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
    }
}

/**
 * Fila numerada de la tabla de registros: la tarjeta del movimiento con su número delante.
 */
@Composable
internal fun TransactionRowItem(index: Int, record: TransactionWithBank) {
    // Any type other than INGRESO, including any future enum value, gets the expense colours.
    val isIncome = record.transaction.type == TransactionType.INGRESO
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = if (isIncome) Color(0xFFF9FDFB) else Color(0xFFFEF9F9)),
        border = BorderStroke(1.dp, if (isIncome) Color(0xFFD1FAE5) else Color(0xFFFFE4E6))
    ) {
        // The index is printed as given, with no +1, so the caller decides whether numbering
        // starts at 0 or 1. For example, index 3 and file "mayo.pdf" give "#3 · mayo.pdf".
        Text(
            text = "#$index · ${record.fileName}",
            modifier = Modifier.padding(start = 10.dp, top = 8.dp),
            color = Slate400,
            style = MaterialTheme.typography.labelSmall,
        )
        TransactionCardContent(record.transaction, isIncome, record)
    }
}
