/*
 * Chooses a one-line hint about which net monthly income to declare, based on the form's current
 * economic activity, and shows it as a small slate-coloured label.
 */
package com.drabevel.collector.ui.screens.advisor

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.drabevel.collector.ui.screens.extractos.Slate500

@Composable
internal fun IncomeHintLabel(state: State<AdvisorFormState>) {
    // Any activity without its own branch gets the generic net-income hint.
    val hint = when (currentFormState(state).actividadEconomica) {
        ActividadEconomica.ASALARIADO   -> "💼 Su sueldo/salario neto mensual (después de descuentos AFP/RC-IVA)"
        ActividadEconomica.COMERCIANTE  -> "🏪 Su ganancia neta: lo que le queda después de compras y gastos del negocio"
        // The three driving activities share one hint that asks for daily earnings times working
        // days, net of fuel.
        ActividadEconomica.MOTOTAXISTA,
        ActividadEconomica.TAXISTA,
        ActividadEconomica.CHOFER_MICRO -> "🚕 Ganancia diaria estimada × días trabajados al mes, ya descontado combustible"
        ActividadEconomica.DELIVERY     -> "📦 Total mensual recibido por entregas, ya descontado costo de combustible"
        ActividadEconomica.INDEPENDIENTE-> "🔧 Su ingreso neto estimado del mes (honorarios menos gastos operativos)"
        else                            -> "💰 Declare su ganancia neta mensual — lo que realmente percibe"
    }
    Text(text = hint, color = Slate500, style = MaterialTheme.typography.labelSmall)
}
