package com.drabevel.collector.ui.screens.advisor

import android.util.Log

/** Registra el nuevo texto del ingreso en el log y lo pasa al ViewModel. */
internal class AdvisorIncomeChangeHandler(
    private val viewModel: AdvisorFormViewModel
) : (String) -> Unit {

    /**
     * Logs the full text on every change, then forwards it unchanged.
     */
    override fun invoke(text: String) {
        Log.d("AdvisorForm", "Income changed: $text")
        viewModel.updateIncome(text)
    }
}
