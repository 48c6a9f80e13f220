package com.drabevel.collector.ui.screens.permissions

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/**
 * Title content. primaryColor holds packed color bits, and toULong passes the same bits to Color
 * unchanged.
 */
internal class PermissionsScreenTitle(
    private val primaryColor: Long
) {
    // Called from composition with nothing known to be unchanged, so the content always runs.
    @androidx.compose.runtime.Composable
    operator fun invoke() {
        val composer = androidx.compose.runtime.currentComposer
        val changed = 0
        // Skip recomposition when nothing changed
        if ((changed and 0xb) != 2 || !(composer.skipping)) {
            // Start and end markers are written only while tracing is active, and they must stay
            // paired around the content.
            if (androidx.compose.runtime.isTraceInProgress()) {
                androidx.compose.runtime.traceEventStart(
                    -1531554630,
                    changed,
                    -1,
                    "com.drabevel.collector.ui.screens.permissions.PermissionsScreen.<anonymous>.<anonymous> (PermissionsScreen.kt:169)"
                )
            }
            androidx.compose.material3.Text(
                text = "Permisos",
                color = Color(primaryColor.toULong()),
                fontWeight = FontWeight.Bold,
                style = androidx.compose.material3.MaterialTheme.typography.titleMedium
            )
            if (androidx.compose.runtime.isTraceInProgress()) {
                androidx.compose.runtime.traceEventEnd()
            }
        } else {
            // Nothing changed and skipping is allowed, so the text already on screen is kept.
            composer.skipToGroupEnd()
        }
    }
}
