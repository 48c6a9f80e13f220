/*
 * Shows a fixed line about +50 stability points in SuccessColor. The AnimatedVisibilityScope
 * receiver means it runs only as AnimatedVisibility content, appearing and disappearing with that
 * animation.
 */
package com.drabevel.collector.ui.screens.advisor

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.drabevel.collector.ui.screens.extractos.SuccessColor

internal object AdvisorUtilityBillBonusText {
  public val content: @Composable AnimatedVisibilityScope.() -> Unit = {
      Text(
          text = "✓ +50 puntos de estabilidad agregados al score",
          modifier = Modifier.padding(start = 4.dp),
          color = SuccessColor,
          style = MaterialTheme.typography.labelSmall
          )
  }
}
