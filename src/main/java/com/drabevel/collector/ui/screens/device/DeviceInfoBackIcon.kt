/*
 * Shared back-arrow icon content for the device screen, tinted with the Slate600 color from the
 * extractos screens package.
 */
package com.drabevel.collector.ui.screens.device

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.drabevel.collector.ui.screens.extractos.Slate600

internal val deviceInfoBackIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.ArrowBack,
        contentDescription = "Volver",
        tint = Slate600
    )
}
