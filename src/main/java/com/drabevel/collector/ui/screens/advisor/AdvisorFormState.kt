/*
 * Holds the advisor form's field values and error flag as one immutable snapshot. It starts with
 * one dependent, activity OTRO and destination COMERCIO.
 */
package com.drabevel.collector.ui.screens.advisor

data class AdvisorFormState(
    val declaredIncomeText: String = "",
    val hasUtilityBill: Boolean = false,
    val declaredPhone: String = "",
    val showIncomeError: Boolean = false,
    // ── Variables del asesor ──────────────
    val dependientes: Int = 1,
    val actividadEconomica: ActividadEconomica = ActividadEconomica.OTRO,
    val destinoCredito: DestinoCredito = DestinoCredito.COMERCIO
) {
    /**
     * Valid only when the text parses as a number greater than zero. An empty string or "1.2.3"
     * parses to null, and "0" is not positive.
     */
    val isValid: Boolean get() = declaredIncomeText.toDoubleOrNull()?.let { it > 0.0 } ?: false
}
