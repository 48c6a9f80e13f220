/*
 * Renders the monthly net income input of the advisor form as a column holding a label, a numeric
 * text field and a row of preset amount chips. Every value shown is read from the shared
 * State<AdvisorFormState>. Both typing and tapping a chip send the new text to
 * viewModel.updateIncome, so the view model owns the income text and error flag and the UI only
 * reflects them. Pressing Done on the keyboard clears focus through the injected FocusManager.
 */
package com.drabevel.collector.ui.screens.advisor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.drabevel.collector.ui.screens.extractos.PrimaryColor
import com.drabevel.collector.ui.screens.extractos.Slate200
import com.drabevel.collector.ui.screens.extractos.Slate500
import com.drabevel.collector.ui.screens.extractos.Slate700

/**
 * Holds no state of its own: the caller supplies the form state, focus manager and view model, and
 * content can only be called from inside a ColumnScope.
 */
class AdvisorIncomeSectionContent(
    private val state: State<AdvisorFormState>,
    private val focusManager: FocusManager,
    private val viewModel: AdvisorFormViewModel,
) {
    @Composable
    fun ColumnScope.content() {
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(
                text = "Ganancia mensual neta (lo que le queda en el bolsillo)",
                color = Slate700,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelMedium,
            )

            // Reading state.value here means each change to the form state recomposes the field
            // with the current text and error flag.
            OutlinedTextField(
                value = state.value.declaredIncomeText,
                onValueChange = { viewModel.updateIncome(it) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Ganancia mensual neta (Bs) *") },
                placeholder = { Text("ej: 2500") },
                isError = state.value.showIncomeError,
                supportingText = if (state.value.showIncomeError) {
                    { Text("Ingrese un monto mayor a 0") }
                } else {
                    {
                        // With no error, the hint shows only while the text is blank, so once
                        // anything is typed the supporting slot renders empty.
                        if (state.value.declaredIncomeText.isBlank()) {
                            Text(
                                text = "Pida al socio que se lo lea en pantalla",
                                color = Slate500,
                            )
                        }
                    }
                },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(
                    onDone = { focusManager.clearFocus() },
                ),
                singleLine = true,
                shape = androidx.compose.foundation.shape.RoundedCornerShape(10.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = PrimaryColor,
                    unfocusedBorderColor = Slate200,
                    errorBorderColor = MaterialTheme.colorScheme.error,
                ),
            )

            // Quick-pick income amounts
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // A chip is highlighted only when the text equals its amount exactly, so typing
                // 2500 selects the Bs 2500 chip but 2500.0 or 02500 selects none. Tapping a chip
                // replaces the whole text with that amount.
                listOf("1500", "2500", "4000", "6000").forEach { amount ->
                    PresetChip(
                        label = "Bs $amount",
                        selected = state.value.declaredIncomeText == amount,
                        onClick = { viewModel.updateIncome(amount) },
                    )
                }
            }
        }
    }
}
