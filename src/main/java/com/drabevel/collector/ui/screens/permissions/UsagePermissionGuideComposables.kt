package com.drabevel.collector.ui.screens.permissions

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared button content for the usage permission guide screen
internal object UsagePermissionGuideComposables {

  /**
   * The null content description leaves the icon unannounced by accessibility services, so the
   * text beside it carries the label, 8dp after the 18dp icon.
   */
  val openSettingsButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Settings, null, Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text(
      text = "Ir a Configuraci\u00f3n del Tel\u00e9fono",
      fontSize = 15.sp,
      fontWeight = FontWeight.Bold
    )
  }

  /**
   * Text only, at 14sp medium weight, so it reads lighter than the bold 15sp label in openSettingsButtonContent.
   */
  val acceptPointsButtonContent: @Composable RowScope.() -> Unit = {
    Text(
      text = "Aceptar 5 puntos y continuar",
      fontSize = 14.sp,
      fontWeight = FontWeight.Medium
    )
  }
}
