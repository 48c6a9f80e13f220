package com.drabevel.collector.ui.screens.advisor

import androidx.compose.runtime.State

/**
 * Envía los datos del formulario a [onContinue]; un ingreso no numérico se toma como 0.
 */
internal class AdvisorFormContinueAction(
    private val onContinue: (Double, Boolean, String, Int, String, String) -> Unit,
    private val state: State<AdvisorFormState>
) : () -> Unit {

    override fun invoke() {
        val form = currentFormState(state)
        // Blank, comma-decimal text such as "1,5" or any other unparsable input gives null, so
        // income is sent as 0.0.
        val income = form.declaredIncomeText.toDoubleOrNull() ?: 0.0
        // Argument order must match onContinue's signature. Both enums are passed as their names.
        onContinue(
            income,
            form.hasUtilityBill,
            form.declaredPhone.trim(),
            form.dependientes,
            form.actividadEconomica.name,
            form.destinoCredito.name
        )
    }
}
