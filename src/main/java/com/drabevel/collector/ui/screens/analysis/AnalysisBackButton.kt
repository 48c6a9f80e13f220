/*
 * Wraps a back callback in an IconButton that draws AnalysisComposables.backIcon, so callers
 * supply only onBack.
 */
package com.drabevel.collector.ui.screens.analysis

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class AnalysisBackButton(private val onBack: () -> Unit) {
    @Composable
    fun Content() {
        IconButton(
            onClick = onBack,
            content = AnalysisComposables.backIcon
        )
    }
}
