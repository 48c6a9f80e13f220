/*
 * Builds the inner row of a "Ver Registros" button: a receipt icon, a 6dp gap and a bold label
 * with the number of transactions.
 */
package com.drabevel.collector.ui.screens.extractos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Returns a RowScope composable lambda that fits a button's content slot. The size is read each
 * time the lambda runs, so 12 transactions gives "Ver Registros (12)".
 */
internal fun VerRegistrosButtonContent(
    allTransactions: List<com.drabevel.collector.data.models.ParsedTransaction>,
): @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.ReceiptLong, null, Modifier.size(18.dp))
    Spacer(modifier = Modifier.width(6.dp))
    Text("Ver Registros (${allTransactions.size})", fontWeight = FontWeight.Bold)
}
