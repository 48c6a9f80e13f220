/*
 * Supplies button content as a RowScope lambda, the same type Material3 buttons take as content,
 * laying out an icon, an 8.dp gap and a bold label left to right.
 */
package com.drabevel.collector.ui.screens.advisor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal object AdvisorGenerateReportButtonContent {
  public val content: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.Assessment, null)
      Spacer(Modifier.width(8.dp))
      Text("GENERAR REPORTE DE EVALUACIÓN", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
  }
}
