/*
 * Holds one composable lambda that draws a bold "Bs" label in Slate600 at titleSmall size, shaped
 * to fit any no-argument composable slot.
 */
package com.drabevel.collector.ui.screens.advisor

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drabevel.collector.ui.screens.extractos.Slate600

internal object AdvisorCurrencySuffix {
  public val content: @Composable () -> Unit = {
      Text("Bs", modifier = Modifier.padding(start = 4.dp), color = Slate600, fontWeight = FontWeight.Bold,
          style = MaterialTheme.typography.titleSmall)
  }
}
