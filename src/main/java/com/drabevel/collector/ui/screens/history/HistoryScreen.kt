/*
 * Lists the saved scores held by HistoryViewModel, which is created through viewModel() unless the
 * caller supplies one. The screen collects viewModel.scores as Compose state, so every new list it
 * emits triggers a recomposition. An empty list shows a centred placeholder instead of the list.
 * Each card shows the score against its maximum, the level, the date, declared against observed
 * income, and the statement count. Its delete button passes the item's id to deleteScore. The card
 * only disappears once the view model emits a list without it, because the screen never edits the
 * list itself.
 */
package com.drabevel.collector.ui.screens.history

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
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
import com.drabevel.collector.ui.screens.extractos.DangerColor
import com.drabevel.collector.ui.screens.extractos.PrimaryColor
import com.drabevel.collector.ui.screens.extractos.Slate200
import com.drabevel.collector.ui.screens.extractos.Slate500
import com.drabevel.collector.ui.screens.extractos.Slate900
import java.util.Locale

/**
 * Puntajes guardados, del más reciente al más antiguo; cada uno se puede eliminar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoryScreen(
    onNavigateBack: () -> Unit,
    viewModel: HistoryViewModel = viewModel()
) {
    // The by delegate reads the latest value on each recomposition. Collection is tied to this
    // composable and stops when it leaves the composition.
    val scores by viewModel.scores.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Historial de Scores", fontWeight = FontWeight.Bold, color = Slate900) },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Volver", tint = PrimaryColor)
                    }
                }
            )
        }
    ) { paddingValues ->
        if (scores.isEmpty()) {
            // The Scaffold's padding is applied here as well, so the placeholder is centred below
            // the top bar rather than behind it.
            Box(Modifier.fillMaxSize().padding(paddingValues), contentAlignment = Alignment.Center) {
                Text("No hay scores guardados", color = Slate500)
            }
            // Leaving the content lambda early means the LazyColumn is never built while there is
            // nothing to show.
            return@Scaffold
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(paddingValues),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Keying by id keeps each card's identity when an item above it is deleted, so the
            // list does not mix up the cards. LazyColumn throws if two items share an id, so ids
            // must be unique within the list.
            items(scores, key = { it.id }) { item ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    border = BorderStroke(1.dp, Slate200)
                ) {
                    Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f) gives the text column all the width left after the delete
                        // button, which keeps the button at the row's end even with long text.
                        Column(modifier = Modifier.weight(1f)) {
                            // For example, score 72 with maxPossible 100 and level "B" prints
                            // "72/100 · B".
                            Text(
                                "${item.score}/${item.maxPossible} · ${item.level}",
                                color = PrimaryColor,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.titleMedium
                            )
                            Text(item.date, color = Slate500, style = MaterialTheme.typography.labelSmall)
                            // Both incomes go through money, which adds no currency prefix, so the
                            // "Bs. " is written into the template here.
                            Text(
                                "Ingreso declarado: Bs. ${money(item.declaredIncome)} · observado: Bs. ${money(item.observedIncome)}",
                                color = Slate900,
                                style = MaterialTheme.typography.bodySmall
                            )
                            Text("Extractos: ${item.statementCount}", color = Slate500, style = MaterialTheme.typography.bodySmall)
                        }
                        // The delete runs straight away, with no confirmation step. It captures
                        // item.id, not the index, so it still targets the right score after the
                        // list shifts.
                        IconButton(onClick = { viewModel.deleteScore(item.id) }) {
                            Icon(Icons.Default.Delete, contentDescription = "Eliminar", tint = DangerColor)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Produces the same grouping and two-decimal rounding as formatBs in the extractos package, but
 * without the "Bs. " prefix, so callers add their own.
 */
private fun money(amount: Double) = String.format(Locale("es", "BO"), "%,.2f", amount)
