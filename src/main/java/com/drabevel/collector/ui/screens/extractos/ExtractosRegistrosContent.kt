/*
 * Turns a list of filtered records into lazy list items: each record becomes a bordered card whose
 * colours depend on the transaction type, and TransactionCardContent draws what goes inside.
 */
package com.drabevel.collector.ui.screens.extractos

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.drabevel.collector.data.models.TransactionType

/**
 * Because it implements the LazyListScope function type, an instance can be passed directly as a
 * lazy list's content lambda.
 */
internal class ExtractosRegistrosContent(
    private val filteredRecords: List<TransactionWithBank>
) : (LazyListScope) -> Unit {

    override fun invoke(listScope: LazyListScope) {
        // Emits one card per record, in list order; an empty list adds no items.
        listScope.items(filteredRecords) { record ->
            val tx = record.transaction
            // Only INGRESO counts as income; every other type gets the danger colours.
            val isIncome = tx.type == TransactionType.INGRESO
            val accentColor = if (isIncome) SuccessColor else DangerColor
            val cardColor = if (isIncome) Color(0xFFF9FDFB) else Color(0xFFFEF9F9)
            val borderColor = if (isIncome) Color(0xFFD1FAE5) else Color(0xFFFFE4E6)

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(containerColor = cardColor),
                border = BorderStroke(1.dp, borderColor)
            ) {
                TransactionCardContent(tx, isIncome, record)
            }
        }
    }

}
