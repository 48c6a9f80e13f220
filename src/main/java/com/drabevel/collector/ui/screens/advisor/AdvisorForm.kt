/*
 * Compose form where the advisor picks an economic activity and a credit purpose from chips,
 * enters income, dependents and phone, and toggles a utility-bill switch. Every control reads the
 * view model's collected state and sends changes through view model update calls, so the screen
 * recomposes from that state. A tap anywhere in the scrolling column goes to clearFocusOnTap. The
 * bottom button runs validateAndSubmit, and only when it returns true does it invoke the continue
 * action with onNavigateHome and the state.
 */
package com.drabevel.collector.ui.screens.advisor

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drabevel.collector.ui.screens.extractos.PrimaryColor
import com.drabevel.collector.ui.screens.extractos.Slate500
import com.drabevel.collector.ui.screens.extractos.Slate700
import com.drabevel.collector.ui.screens.extractos.Slate900

/** The form's current values. */
internal fun currentFormState(state: State<AdvisorFormState>): AdvisorFormState = state.value

/**
 * Chip shared by both enum pickers: a selected chip is filled with the primary colour and a white
 * label, and the click goes straight to the caller.
 */
@Composable
internal fun PresetChip(label: String, selected: Boolean, onClick: () -> Unit) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label) },
        colors = FilterChipDefaults.filterChipColors(selectedContainerColor = PrimaryColor, selectedLabelColor = Color.White)
    )
}

/**
 * Uniform heading style for each section of the form.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(text, color = Slate700, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium)
}

/**
 * Datos que el asesor toma del solicitante. El botón final valida el ingreso y entrega los seis
 * valores a [onNavigateHome].
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun AdvisorFormScreen(
    viewModel: AdvisorFormViewModel,
    onNavigateBack: () -> Unit,
    onNavigateHome: (Double, Boolean, String, Int, String, String) -> Unit,
) {
    // Kept as a State object rather than a delegated value so it can be handed to the section
    // helpers and the continue action, which read state.value themselves.
    val state = viewModel.state.collectAsState()
    // The same focus manager is shared by the tap handler and the income and phone sections.
    val focusManager = LocalFocusManager.current

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Evaluación del Asesor", fontWeight = FontWeight.Bold, color = Slate900) },
                navigationIcon = { IconButton(onClick = onNavigateBack, content = AdvisorFormComposables.backIcon) }
            )
        },
        bottomBar = {
            Surface(color = Color.White, shadowElevation = 4.dp) {
                // validateAndSubmit runs first, so a failed validation navigates nowhere, and the
                // continue action only sees the state after validation.
                Button(
                    onClick = { if (viewModel.validateAndSubmit()) AdvisorFormContinueAction(onNavigateHome, state)() },
                    modifier = Modifier.fillMaxWidth().padding(16.dp).height(52.dp),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = PrimaryColor),
                    content = AdvisorFormComposables.generateReportButtonContent
                )
            }
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .pointerInput(Unit) { clearFocusOnTap(focusManager) }
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            SectionTitle("Actividad económica")
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip per ActividadEconomica entry in declaration order. The chip equal to
                // the state's value is shown as selected.
                ActividadEconomica.entries.forEach { actividad ->
                    PresetChip(
                        label = "${actividad.emoji} ${actividad.label}",
                        selected = state.value.actividadEconomica == actividad,
                        onClick = { viewModel.updateActividad(actividad) },
                    )
                }
            }

            // Runs the income section's content inside this column's scope.
            with(AdvisorIncomeSectionContent(state, focusManager, viewModel)) { content() }
            IncomeHintLabel(state)

            // The second call yields a function that takes this column's scope, and the third call
            // supplies it, so the section's items join this column.
            DependentsSection(state, viewModel)()(this)

            // The whole row is toggleable with Role.Switch, so a tap anywhere on it changes the
            // bill flag through AdvisorUtilityBillToggle.
            Row(
                modifier = Modifier.fillMaxWidth().toggleable(
                    value = state.value.hasUtilityBill,
                    onValueChange = AdvisorUtilityBillToggle(viewModel),
                    role = Role.Switch
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.weight(1f)) {
                    SectionTitle("Factura de luz o agua a su nombre")
                    Text("Servicio básico que acredita domicilio", color = Slate500, style = MaterialTheme.typography.labelSmall)
                }
                // With onCheckedChange set to null, the Switch only shows the value and the row
                // handles the toggle, so there is no second click target.
                Switch(
                    checked = state.value.hasUtilityBill,
                    onCheckedChange = null,
                    colors = SwitchDefaults.colors(checkedTrackColor = PrimaryColor)
                )
            }
            // The extra text is shown only while the bill is declared.
            AnimatedVisibility(visible = state.value.hasUtilityBill, content = AdvisorFormComposables.utilityBillBonusText)

            // Same two-step call as the dependents section, applied to this column's scope.
            PhoneFieldContent(state, focusManager, viewModel)()(this)

            SectionTitle("Destino del crédito")
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Same chip pattern as the activity picker, here over DestinoCredito.
                DestinoCredito.entries.forEach { destino ->
                    PresetChip(
                        label = "${destino.emoji} ${destino.label}",
                        selected = state.value.destinoCredito == destino,
                        onClick = { viewModel.updateDestino(destino) },
                    )
                }
            }
            // Shows the description of whichever purpose is currently selected.
            Text(state.value.destinoCredito.description, color = Slate500, style = MaterialTheme.typography.labelSmall)
            // The legal notice appears only while PERSONAL_P2P is the chosen purpose.
            AnimatedVisibility(
                visible = state.value.destinoCredito == DestinoCredito.PERSONAL_P2P,
                content = AdvisorFormComposables.legalFrameworkNotice
            )
        }
    }
}
