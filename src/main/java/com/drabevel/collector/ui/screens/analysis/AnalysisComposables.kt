package com.drabevel.collector.ui.screens.analysis

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.drabevel.collector.ui.screens.extractos.PrimaryColor

internal object AnalysisComposables {
    /**
     * Back arrow of the analysis top bar; "Volver" names it for screen readers.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ArrowBack, contentDescription = "Volver", tint = PrimaryColor)
    }

    /**
     * Trailing space so the last card is not flush with the bottom edge.
     */
    val bottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(24.dp))
    }
}
