/*
 * Holds a composable lambda that renders the sample-income hint "Ej: 3500" in Slate400.
 */
package com.drabevel.collector.ui.screens.advisor

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.drabevel.collector.ui.screens.extractos.Slate400

internal object AdvisorIncomePlaceholder {
  public val content: @Composable () -> Unit = {
      Text("Ej: 3500", color = Slate400)
  }
}
