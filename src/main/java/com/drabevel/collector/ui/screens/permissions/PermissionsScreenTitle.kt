/*
 * Composable title that renders a fixed heading in bold with the titleMedium typography, tinted
 * with the primary colour passed to the constructor.
 */
package com.drabevel.collector.ui.screens.permissions

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/**
 * Title content.
 */
internal class PermissionsScreenTitle(
    private val primaryColor: Color
) {
    @androidx.compose.runtime.Composable
    operator fun invoke() {
        androidx.compose.material3.Text(
            text = "Permisos",
            color = primaryColor,
            fontWeight = FontWeight.Bold,
            style = androidx.compose.material3.MaterialTheme.typography.titleMedium
        )
    }
}
