package com.drabevel.collector.ui.screens.statements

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
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.drabevel.collector.data.models.TransactionType
import com.drabevel.collector.ui.screens.extractos.DangerColor
import com.drabevel.collector.ui.screens.extractos.PrimaryColor
import com.drabevel.collector.ui.screens.extractos.Slate200
import com.drabevel.collector.ui.screens.extractos.Slate500
import com.drabevel.collector.ui.screens.extractos.Slate800
import com.drabevel.collector.ui.screens.extractos.Slate900
import com.drabevel.collector.ui.screens.extractos.SuccessColor
import java.util.Locale
import kotlin.math.abs

/**
 * Reporte de extractos: los guardados y las transacciones leídas de las notificaciones.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StatementsScreen(viewModel: StatementsViewModel = viewModel()) {
    val context = LocalContext.current
    val report by viewModel.report.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Reporte de Extractos", fontWeight = FontWeight.Bold, color = Slate900) },
                actions = {
                    IconButton(onClick = { viewModel.scanNotificationsAsync(context) }) {
                        Icon(Icons.Default.Refresh, contentDescription = "Actualizar", tint = PrimaryColor)
                    }
                }
            )
        }
    ) { paddingValues ->
        when {
            isLoading && report.statements.isEmpty() -> Box(Modifier.fillMaxSize().padding(paddingValues), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = PrimaryColor)
            }
            report.statements.isEmpty() -> Box(Modifier.fillMaxSize().padding(paddingValues), contentAlignment = Alignment.Center) {
                Text("No hay extractos registrados", color = Slate500)
            }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(paddingValues),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                items(report.statements) { statement ->
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White),
                        border = BorderStroke(1.dp, Slate200)
                    ) {
                        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(statement.bankName, color = PrimaryColor, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                            Text(
                                "${statement.fileName} · ${statement.transactions.size} transacciones",
                                color = Slate500,
                                style = MaterialTheme.typography.labelSmall
                            )
                            statement.transactions.forEach { tx ->
                                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                                    Text(
                                        "${tx.date}  ${tx.description}",
                                        color = Slate800,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                        style = MaterialTheme.typography.bodySmall,
                                        modifier = Modifier.weight(1f).padding(end = 8.dp)
                                    )
                                    Text(
                                        "Bs. ${String.format(Locale("es", "BO"), "%,.2f", abs(tx.amount))}",
                                        color = when (tx.type) {
                                            TransactionType.INGRESO -> SuccessColor
                                            TransactionType.EGRESO -> DangerColor
                                            else -> Slate800
                                        },
                                        fontWeight = FontWeight.SemiBold,
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
