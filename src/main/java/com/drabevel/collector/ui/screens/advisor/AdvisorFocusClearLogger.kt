package com.drabevel.collector.ui.screens.advisor

import android.util.Log
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset

/**
 * Limpia el foco al tocar fuera de un campo y registra el evento en Logcat.
 */
internal class AdvisorFocusClearLogger(
    private val focusManager: FocusManager
) : (Offset) -> Unit {

    /**
     * The offset is unused, so every tap routed here clears focus wherever it lands.
     */
    override fun invoke(offset: Offset) {
        Log.d("AdvisorForm", "Tapped outside - Clearing focus")
        focusManager.clearFocus()
    }
}
