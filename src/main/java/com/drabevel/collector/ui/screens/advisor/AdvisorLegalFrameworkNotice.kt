/*
 * Builds a rounded notice card that pairs an emoji with a heading and a bulleted block of P2P
 * legal requirements. Its lambda takes AnimatedVisibilityScope as receiver, so it can only be
 * invoked as AnimatedVisibility content.
 */
package com.drabevel.collector.ui.screens.advisor

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object AdvisorLegalFrameworkNotice {
  public val content: @Composable AnimatedVisibilityScope.() -> Unit = {
      Row(
          modifier = Modifier
              .fillMaxWidth()
              .clip(RoundedCornerShape(10.dp))
              .background(color = Color(0xFFFFF3E0))
              .border(1.dp, Color(0xFFFF9800).copy(alpha = 0.5f), RoundedCornerShape(10.dp))
              .padding(12.dp),
          horizontalArrangement = Arrangement.spacedBy(10.dp),
          verticalAlignment = Alignment.Top
          ) {
        Text("⚖️", fontSize = 20.sp)
        Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
          Text("Marco Legal P2P — Requisitos obligatorios", color = Color(0xFF7B3F00), fontWeight =
              FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
          // trimIndent drops the blank first and last lines and the shared leading whitespace, so
          // each bullet starts at the left edge of the text.
          Text(
              """
                                  • Contrato escrito de mutuo (Art. 409 Cód. Civil)
                                  • Tope máximo: 3% mensual (Ley N° 76)
                                  • Plazos disponibles: 3, 6 o 12 meses
                                  • Cobrar más del límite es delito penal (Cód. Penal Art. 363)
                                  """.trimIndent(), color = Color(0xFF7B3F00), style = MaterialTheme.typography.labelSmall)
        }
      }
  }
}
