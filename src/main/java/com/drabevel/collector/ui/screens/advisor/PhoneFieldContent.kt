/*
 * Renders the declared phone number input of the advisor form as a caption above a single-line
 * outlined text field. The field's text comes from declaredPhone in the shared form state, and
 * every edit is passed to the view model's updatePhone, so the view model decides what is kept.
 * The focus manager comes from the caller, and the Done key uses it to end editing.
 */
package com.drabevel.collector.ui.screens.advisor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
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
import com.drabevel.collector.ui.screens.extractos.Slate400
import com.drabevel.collector.ui.screens.extractos.Slate500
import com.drabevel.collector.ui.screens.extractos.Slate700

/**
 * Holds no state of its own; the form state, focus manager and view model are all supplied by
 * whoever constructs it.
 */
internal class PhoneFieldContent(
    private val state: State<AdvisorFormState>,
    private val focusManager: FocusManager,
    private val viewModel: AdvisorFormViewModel
) {
    /**
     * Returns the content as a ColumnScope lambda instead of composing it directly, so the caller
     * places it inside its own column. The inner Column keeps the caption and field 6 dp apart
     * whatever the parent's arrangement.
     */
    operator fun invoke(): @Composable ColumnScope.() -> Unit = {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The caption is a separate Text rather than the field's label, so it stays above the
            // border. The placeholder appears only while declaredPhone is empty, and the phone
            // icon has a null content description so accessibility services skip it.
            Text("Número de teléfono declarado", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold, color = Slate700)
            // The field displays whatever updatePhone writes back, so typed text appears
            // only once it is stored. KeyboardType.Phone only picks the keyboard layout and does
            // not block pasted characters. Done clears focus, which closes the keyboard.
            OutlinedTextField(
                value = state.value.declaredPhone,
                onValueChange = { viewModel.updatePhone(it) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Ej. 77123456", color = Slate400) },
                leadingIcon = { Icon(Icons.Default.Phone, null, tint = Slate400) },
                supportingText = { Text("El solicitante es quien lo recibira la llamada de verificacion", style = MaterialTheme.typography.labelSmall, color = Slate500) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
                singleLine = true, shape = RoundedCornerShape(10.dp),
                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = PrimaryColor, unfocusedBorderColor = Slate200)
            )
        }
    }
}
