/*
 * Holds a composable lambda that draws the phone icon in Slate400 with no content description, so
 * accessibility services treat it as decorative.
 */
package com.drabevel.collector.ui.screens.advisor

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.drabevel.collector.ui.screens.extractos.Slate400

internal object AdvisorPhoneIcon {
  public val content: @Composable () -> Unit = {
      Icon(Icons.Default.Phone, null, tint = Slate400)
  }
}
