/*
 * Holds ready-made composable lambdas for a records screen: its title text, toolbar icons, search
 * field decorations and button contents. Screen code passes these values by reference as slot
 * content instead of writing the UI inline. Each lambda is created once, when the object
 * initializes, and takes no parameters, so its text, icons and tints are fixed and never react to
 * state. The two RowScope values need a slot that supplies a RowScope receiver, such as a Material
 * Button's content.
 */
package com.drabevel.collector.ui.screens.extractos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ExtractosRegistrosComposables {
  internal val title: @Composable (() -> Unit) = {
          Text("Registros de Extractos", fontWeight = FontWeight.Bold, fontSize = 18.sp,
            color = Slate900)
  }
  /**
   * Same icon as ExtractosComposables.backIcon, but tinted Slate800 instead of Slate700.
   */
  internal val backIcon: @Composable (() -> Unit) = {
          Icon(
            Icons.Default.ArrowBack,
            "Volver",
            tint = Slate800
          )
  }
  internal val exportIcon: @Composable (() -> Unit) = {
          Icon(
            Icons.Default.Share,
            "Exportar JSON",
            tint = PrimaryColor
          )
  }
  /**
   * The RowScope receiver limits this to Row-scoped slots. The icon has no content description, so
   * the label is the text accessibility services read, and the 8.dp spacer separates the two.
   */
  internal val evaluateCreditButtonContent: @Composable RowScope.() -> Unit = {
          Icon(Icons.Default.VerifiedUser, null)
          Spacer(modifier = Modifier.width(8.dp))
          Text("EVALUAR CRÉDITO", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
  }
  internal val searchPlaceholder: @Composable (() -> Unit) = {
          Text("Buscar por descripción, fecha o referencia...", fontSize = 13.sp, color = Slate400)
  }
  /**
   * A null content description marks the magnifier as decorative for accessibility services,
   * unlike the clear icon below, which is announced as "Limpiar".
   */
  internal val searchIcon: @Composable (() -> Unit) = {
          Icon(
            Icons.Default.Search,
            null,
            tint = Slate500
          )
  }
  internal val clearIcon: @Composable (() -> Unit) = {
          Icon(
            Icons.Default.Clear,
            "Limpiar",
            tint = Slate500
          )
  }
  /**
   * The icon (16.dp) and gap (6.dp) are smaller than in evaluateCreditButtonContent, sized for the 13.sp label.
   */
  internal val scanDownloadsButtonContent: @Composable RowScope.() -> Unit = {
          Icon(Icons.Default.Refresh, null, modifier = Modifier.size(16.dp))
          Spacer(modifier = Modifier.width(6.dp))
          Text("Escanear Descargas", fontSize = 13.sp)
  }
}
