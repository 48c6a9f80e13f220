/*
 * Keeps the advisor form state in a StateFlow that the UI observes. Each update method replaces
 * the state through copy, so collectors see a new snapshot. validateAndSubmit repeats the income
 * check from AdvisorFormState.isValid and raises the error flag when it fails.
 */
package com.drabevel.collector.ui.screens.advisor

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class AdvisorFormViewModel : ViewModel() {

    private val _state = MutableStateFlow(AdvisorFormState())
    val state: StateFlow<AdvisorFormState> = _state.asStateFlow()

    fun updateIncome(value: String) {
        // Digits and dots survive, so "1,500.50" becomes "1500.50". Extra dots also survive, as in
        // "1.2.", and then fail validation. Every edit also hides any income error shown before.
        val filtered = value.filter { it.isDigit() || it == '.' }
        _state.update { it.copy(declaredIncomeText = filtered, showIncomeError = false) }
    }

    fun updateUtilityBill(value: Boolean) =
        _state.update { it.copy(hasUtilityBill = value) }

    fun updatePhone(value: String) {
        // Keeps digits, '+' and '-', so "+51 987-654" becomes "+51987-654" before createRoute
        // encodes it.
        val filtered = value.filter { it.isDigit() || it == '+' || it == '-' }
        _state.update { it.copy(declaredPhone = filtered) }
    }

    /**
     * The count is stored exactly as given, with no range check in this method.
     */
    fun updateDependientes(count: Int) =
        _state.update { it.copy(dependientes = count) }

    fun updateActividad(actividad: ActividadEconomica) =
        _state.update { it.copy(actividadEconomica = actividad) }

    fun updateDestino(destino: DestinoCredito) =
        _state.update { it.copy(destinoCredito = destino) }

    /** Retorna true si el formulario es válido, false si hay errores de validación. */
    fun validateAndSubmit(): Boolean {
        // An empty field, zero or an unparsable value sets showIncomeError and returns false.
        // Success leaves the state unchanged.
        val isValid = _state.value.declaredIncomeText.toDoubleOrNull()?.let { it > 0.0 } ?: false
        if (!isValid) {
            _state.update { it.copy(showIncomeError = true) }
            return false
        }
        return true
    }
}
