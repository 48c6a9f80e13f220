package com.drabevel.collector.ui.screens.permissions

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Shared button content for the permissions screen
internal object PermissionsComposables {

  /**
   * Kept as one shared instance. The RowScope receiver means it runs inside a row, such as a
   * button's content slot.
   */
  val continueButtonContent: @Composable RowScope.() -> Unit = {
    Text(
      text = "Continuar",
      fontSize = 16.sp,
      fontWeight = FontWeight.Bold
    )
  }
}
