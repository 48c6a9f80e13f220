package com.drabevel.collector.ui.screens.advisor

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Limpia el foco cada vez que se detecta un toque en esta área.
 */
internal suspend fun PointerInputScope.clearFocusOnTap(focusManager: FocusManager) {
    // detectTapGestures keeps listening until the pointer scope is cancelled, so this call never
    // returns normally.
    detectTapGestures(
        onTap = AdvisorFocusClearLogger(focusManager),
    )
}
