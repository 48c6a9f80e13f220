/*
 * Wraps an icon button that shows the default back arrow and runs the given onBack callback when
 * tapped.
 */
package com.drabevel.collector.ui.screens.scoring

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

class ScoringResultBackButton (
    private val onBack: () -> Unit
) {
    @Composable
    fun Content() {
        IconButton(onClick = onBack) {
            // The content description "Volver" is what accessibility services announce for this
            // icon.
            Icon(Icons.Default.ArrowBack, contentDescription = "Volver")
        }
    }

}
