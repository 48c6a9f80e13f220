/*
 * Keeps one back-arrow icon as a stored composable lambda, so callers can pass the same instance
 * to any slot expecting a no-argument composable.
 */
package com.drabevel.collector.ui.screens.extractos

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object ExtractosComposables {
  internal val backIcon: @Composable (() -> Unit) = {
        Icon(
          Icons.Default.ArrowBack,
          "Volver",
          tint = Slate700
        )
  }
}
