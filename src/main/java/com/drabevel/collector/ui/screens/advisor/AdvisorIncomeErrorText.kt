/*
 * Holds a composable lambda showing a fixed validation message in the theme's error color; it
 * performs no check itself.
 */
package com.drabevel.collector.ui.screens.advisor

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object AdvisorIncomeErrorText {
  public val content: @Composable () -> Unit = {
      Text("Ingrese un monto válido mayor a 0", color = MaterialTheme.colorScheme.error)
  }
}
