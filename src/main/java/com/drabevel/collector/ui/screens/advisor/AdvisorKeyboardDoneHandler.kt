package com.drabevel.collector.ui.screens.advisor

import android.util.Log
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager

/**
 * Maneja la acción "Done" del teclado del campo de ingreso.
 */
internal class AdvisorKeyboardDoneHandler(
    private val focusManager: FocusManager
) : (KeyboardActionScope) -> Unit {

    /**
     * The action scope is ignored. Done only logs and clears focus and does not submit the form.
     */
    override fun invoke(scope: KeyboardActionScope) {
        Log.d("AdvisorForm", "Income keyboard DONE")
        focusManager.clearFocus()
    }
}
