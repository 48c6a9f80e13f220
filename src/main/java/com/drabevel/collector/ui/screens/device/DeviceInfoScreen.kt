/*
 * Shows device details and current state from DeviceViewModel's uiState, which is collected as
 * Compose State through a property delegate so that each read sees the latest value. A centered
 * progress indicator stays up until both info and deviceState are non-null. After that, a
 * scrollable column shows two DeviceSection cards: one fed with uiState.details and one built here
 * from battery, storage and uptime. DeviceSection turns any list of label and value pairs into a
 * titled card, so a new row only needs a new pair.
 */
package com.drabevel.collector.ui.screens.device

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.drabevel.collector.ui.screens.extractos.PrimaryColor
import com.drabevel.collector.ui.screens.extractos.Slate200
import com.drabevel.collector.ui.screens.extractos.Slate500
import com.drabevel.collector.ui.screens.extractos.Slate900
import java.util.Locale

/**
 * Datos del dispositivo (marca, modelo, Android, operadora, SIM, gama) y su estado actual.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DeviceInfoScreen(
    onNavigateBack: () -> Unit,
    viewModel: DeviceViewModel = viewModel()
) {
    val uiState by viewModel.uiState.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Info del Dispositivo", fontWeight = FontWeight.Bold, color = Slate900) },
                navigationIcon = { IconButton(onClick = onNavigateBack, content = deviceInfoBackIcon) }
            )
        }
    ) { paddingValues ->
        val state = uiState.deviceState
        // Both values must be present before any content is drawn. Because state is a local val,
        // this check smart-casts it to non-null for the rows below.
        if (uiState.info == null || state == null) {
            Box(Modifier.fillMaxSize().padding(paddingValues), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = PrimaryColor)
            }
            // return@Scaffold leaves only the content lambda and skips the Column in this
            // composition. The next change to uiState recomposes and checks again.
            return@Scaffold
        }
        // The 16dp padding is applied before verticalScroll, so it stays fixed around the
        // scrolling area instead of scrolling with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            DeviceSection("Dispositivo", uiState.details)
            // A battery level of -1 means the battery could not be read.
            DeviceSection(
                "Estado",
                listOf(
                    "Batería" to when {
                        // The negative check comes first, so an unreadable level shows "No
                        // disponible" even when isCharging is true.
                        state.batteryLevel < 0 -> "No disponible"
                        // For example, level 80 while charging gives "80% (cargando)", and level
                        // 80 while not charging gives "80%".
                        state.isCharging -> "${state.batteryLevel}% (cargando)"
                        else -> "${state.batteryLevel}%"
                    },
                    "Almacenamiento" to String.format(
                        Locale.getDefault(), "%.1f GB libres de %.1f GB", state.freeStorageGb, state.totalStorageGb
                    ),
                    "Tiempo encendido" to "${state.uptimeHours} h"
                )
            )
        }
    }
}

/**
 * Renders a titled card with one row per pair, in list order; an empty list leaves only the title.
 * SpaceBetween puts the muted label and the bold value at opposite ends of each row.
 */
@Composable
private fun DeviceSection(title: String, rows: List<Pair<String, String>>) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, Slate200)
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, fontWeight = FontWeight.Bold, color = PrimaryColor, style = MaterialTheme.typography.titleMedium)
            rows.forEach { (label, value) ->
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(label, color = Slate500)
                    Text(value, color = Slate900, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}
