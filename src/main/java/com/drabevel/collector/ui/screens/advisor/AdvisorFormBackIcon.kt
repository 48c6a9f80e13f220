/*
 * Stores a composable lambda that draws the back-arrow icon in Slate700, labelled "Volver" for
 * accessibility services.
 */
package com.drabevel.collector.ui.screens.advisor

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.drabevel.collector.ui.screens.extractos.Slate700

internal object AdvisorFormBackIcon {
  public val content: @Composable () -> Unit = {
      Icon(Icons.Default.ArrowBack, "Volver", tint = Slate700)
  }
}
