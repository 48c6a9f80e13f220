/*
 * Shows a bank's name in 12sp text, bold when that bank is the selected one.
 */
package com.drabevel.collector.ui.screens.extractos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun BankNameText(bank: String, isSelected: Boolean) {
    Text(bank, fontSize = 12.sp, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal)
}
