/*
 * Lays out the body of one transaction card as a single row. On the left, a weighted column stacks
 * the deposit or withdrawal label, the date with the bank name, the description, and a line of
 * optional details. On the right sits the amount. The caller's isIncome flag picks the label, and
 * the amount is shown without its sign. The amount and the balance are formatted with the es-BO
 * locale.
 */
package com.drabevel.collector.ui.screens.extractos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drabevel.collector.data.models.ParsedTransaction
import java.util.Locale
import kotlin.math.abs

@Composable
internal fun ColumnScope.TransactionCardContent(
    tx: ParsedTransaction,
    isIncome: Boolean,
    item: TransactionWithBank,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // With weight 1f this column only gets the width left after the amount text is measured.
        // Long descriptions therefore wrap or end in an ellipsis instead of pushing the amount off
        // the card.
        Column(modifier = Modifier.weight(1f).padding(end = 8.dp)) {
            // The label depends only on isIncome, and both cases use the same red.
            Text(
                text = if (isIncome) "DEPÓSITO" else "RETIRO",
                color = Color(0xFFD32F2F),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelSmall,
            )
            // The bank name comes from the wrapper item, not from the parsed transaction.
            Text(
                text = "${tx.date} | ${item.bankName}",
                color = Color(0xFF795548),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelSmall,
            )
            Text(
                text = tx.description,
                color = Color(0xFF2E7D32),
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.bodySmall,
            )
            // Each detail below is added only when its value is present, so this row can end up
            // with no children.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Null, empty and whitespace-only references are all skipped.
                if (!tx.reference.isNullOrBlank()) {
                    Text(
                        text = "Ref: ${tx.reference}",
                        color = Color(0xFFF57F17),
                        fontSize = 9.sp,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // The same blank check applies here, but this text has no maxLines limit, unlike
                // the reference.
                if (!tx.comprobante.isNullOrBlank()) {
                    Text(
                        text = "Comp: ${tx.comprobante}",
                        color = Color.Black,
                        fontSize = 9.sp,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // Only null is checked here, so an ITF of 0 is still shown. The value is printed
                // in its default string form, not with the locale formatting used below.
                tx.itf?.let { itf ->
                    Text(
                        text = "ITF: Bs. $itf",
                        color = Color(0xFF78909C),
                        fontSize = 9.sp,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // The balance appears only when it is non-null and non-zero, so a zero balance is
                // hidden just like a missing one.
                tx.balance?.let { balance ->
                    if (balance != 0.0) {
                        // %,.2f rounds to two decimals and adds grouping, with separators taken
                        // from the es-BO locale. For example, 1234.567 becomes 1234.57 with a
                        // grouping mark after the 1.
                        Text(
                            text = "Saldo: Bs. ${String.format(Locale("es", "BO"), "%,.2f", balance)}",
                            color = Slate500,
                            fontSize = 9.sp,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
        }
        // abs removes the sign, so -250.0 and 250.0 print the same digits. Only the DEPÓSITO or
        // RETIRO label shows the direction.
        Text(
            text = "Bs. ${String.format(Locale("es", "BO"), "%,.2f", abs(tx.amount))}",
            color = Slate800,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.End,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
