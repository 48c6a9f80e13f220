/*
 * Holds the phone field's supporting line as one shared composable lambda. It draws a fixed
 * sentence in Slate400 with the theme's labelSmall style and takes no input.
 */
package com.drabevel.collector.ui.screens.advisor

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.drabevel.collector.ui.screens.extractos.Slate400

internal object AdvisorPhoneSupportingText {
  /**
   * Supporting text only; this composable performs no SIM check.
   */
  public val content: @Composable () -> Unit = {
      Text("Se usará para validar identidad del cliente con el SIM del dispositivo", color = Slate400,
          style = MaterialTheme.typography.labelSmall)
  }
}
