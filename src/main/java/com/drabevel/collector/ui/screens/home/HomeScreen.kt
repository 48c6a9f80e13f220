/*
 * Shows the app's start menu: a fixed list of HomeEntry values, each drawn as a tappable card with
 * an icon, a title and a subtitle. Tapping a card passes that entry's route string to onNavigate.
 * The screen keeps no state and does no navigation itself, so the caller turns the route into a
 * destination. To add a destination, append a HomeEntry to HOME_ENTRIES; its position in the list
 * sets its place on the screen.
 */
package com.drabevel.collector.ui.screens.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Analytics
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.QueryStats
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drabevel.collector.ui.navigation.Screen
import com.drabevel.collector.ui.screens.extractos.PrimaryColor
import com.drabevel.collector.ui.screens.extractos.Slate200
import com.drabevel.collector.ui.screens.extractos.Slate500
import com.drabevel.collector.ui.screens.extractos.Slate900

/**
 * A plain class, not a data class, so entries compare by identity. Nothing here compares them, and
 * the route is the only field passed back out.
 */
private class HomeEntry(val title: String, val subtitle: String, val icon: ImageVector, val route: String)

/** Cada pantalla del grafo que se abre sin argumentos. */
private val HOME_ENTRIES = listOf(
    HomeEntry("Extractos Bancarios", "Cargar extractos PDF y ver el nivel crediticio", Icons.Default.AccountBalance, Screen.Extractos.route),
    HomeEntry("Registros de Extractos", "Todas las transacciones de los extractos", Icons.Default.ReceiptLong, Screen.ExtractosRegistros.route),
    HomeEntry("Score Crediticio", "Evaluación de los extractos validados", Icons.Default.Assessment, Screen.ScoringResult.route),
    HomeEntry("Formulario del Asesor", "Datos declarados por el solicitante", Icons.Default.EditNote, Screen.AdvisorForm.route),
    HomeEntry("Transacciones SMS", "Movimientos financieros de los últimos 30 días", Icons.Default.Sms, Screen.Transactions.route),
    HomeEntry("Notificaciones", "Notificaciones capturadas", Icons.Default.Notifications, Screen.Notifications.route),
    HomeEntry("Apps Financieras", "Bancos, billeteras y fintech instaladas", Icons.Default.Apps, Screen.Apps.route),
    HomeEntry("Dispositivo", "Marca, modelo, operador y estado", Icons.Default.PhoneAndroid, Screen.DeviceInfo.route),
    HomeEntry("Análisis", "Resumen mensual, categorías y bancos", Icons.Default.Analytics, Screen.Analysis.route),
    HomeEntry("Historial", "Scores calculados", Icons.Default.History, Screen.History.route),
    HomeEntry("Reporte de Extractos", "Extractos guardados y transacciones de notificaciones", Icons.Default.Description, Screen.Statements.route),
    HomeEntry("Ubicación", "Última ubicación conocida", Icons.Default.LocationOn, Screen.Locations.route),
    HomeEntry("Permisos", "Revisar los permisos de la app", Icons.Default.Security, Screen.Permissions.route),
    HomeEntry("Acceso de Uso", "Guía del permiso de estadísticas de uso", Icons.Default.QueryStats, Screen.UsagePermissionGuide.route),
)

/**
 * TopAppBar is marked experimental in Material 3, so this opt-in is needed for the screen to
 * compile without an error.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(onNavigate: (String) -> Unit) {
    Scaffold(
        topBar = { TopAppBar(title = { Text("Scoring Collector", fontWeight = FontWeight.Bold, color = Slate900) }) }
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(paddingValues),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // No key is supplied, so Compose keys each card by its position. That is enough
            // because HOME_ENTRIES is a val that never changes at runtime.
            items(HOME_ENTRIES) { entry ->
                Card(
                    modifier = Modifier.fillMaxWidth().clickable { onNavigate(entry.route) },
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    border = BorderStroke(1.dp, Slate200)
                ) {
                    Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The icon has a null description because the title beside it already
                        // names the entry, so accessibility services read only the text.
                        Icon(entry.icon, null, tint = PrimaryColor)
                        Spacer(Modifier.width(16.dp))
                        // Title over subtitle in a plain Column. A long subtitle wraps inside the
                        // row after the icon and its 16.dp gap.
                        Column {
                            Text(entry.title, color = Slate900, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                            Text(entry.subtitle, color = Slate500, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
}
