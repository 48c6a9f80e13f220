/*
 * Holds a composable lambda that renders the sample phone hint "Ej: 71234567" in Slate400.
 */
package com.drabevel.collector.ui.screens.advisor

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.drabevel.collector.ui.screens.extractos.Slate400

internal object AdvisorPhonePlaceholder {
  public val content: @Composable () -> Unit = {
      Text("Ej: 71234567", color = Slate400)
  }
}
