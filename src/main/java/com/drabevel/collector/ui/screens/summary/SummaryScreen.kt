package com.drabevel.collector.ui.screens.summary

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drabevel.collector.ui.screens.advisor.ActividadEconomica
import com.drabevel.collector.ui.screens.advisor.DestinoCredito
import com.drabevel.collector.ui.screens.extractos.PrimaryColor
import com.drabevel.collector.ui.screens.extractos.Slate200
import com.drabevel.collector.ui.screens.extractos.Slate500
import com.drabevel.collector.ui.screens.extractos.Slate900

/**
 * Resumen de los datos declarados en el formulario del asesor. actividadEconomica y destinoCredito
 * llegan como nombres de sus enums; un teléfono en blanco llega como "_".
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SummaryScreen(
    declaredIncome: Float,
    hasUtilityBill: Boolean,
    declaredPhone: String,
    dependientes: Int,
    actividadEconomica: String,
    destinoCredito: String,
    onNavigateHome: () -> Unit,
) {
    val actividad = ActividadEconomica.entries.firstOrNull { it.name == actividadEconomica }
    val destino = DestinoCredito.entries.firstOrNull { it.name == destinoCredito }
    val rows = listOf(
        "Ganancia mensual declarada" to "Bs ${"%.2f".format(declaredIncome)}",
        "Factura de servicio básico" to if (hasUtilityBill) "Sí" else "No",
        "Teléfono declarado" to if (declaredPhone == "_") "No declarado" else declaredPhone,
        "Dependientes económicos" to dependientes.toString(),
        "Actividad económica" to (actividad?.let { "${it.emoji} ${it.label}" } ?: actividadEconomica),
        "Destino del crédito" to (destino?.let { "${it.emoji} ${it.label}" } ?: destinoCredito),
    )
    Scaffold(
        topBar = { TopAppBar(title = { Text("Resumen de Evaluación", fontWeight = FontWeight.Bold, color = Slate900) }) }
    ) { paddingValues ->
        Column(
            modifier = Modifier.fillMaxSize().padding(paddingValues).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Card(
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                border = BorderStroke(1.dp, Slate200)
            ) {
                Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    rows.forEach { (label, value) ->
                        Column {
                            Text(label, color = Slate500, style = MaterialTheme.typography.labelMedium)
                            Text(value, color = Slate900, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
                        }
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
            Button(
                onClick = onNavigateHome,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = PrimaryColor)
            ) {
                Icon(Icons.Default.Home, null)
                Spacer(Modifier.width(8.dp))
                Text("VOLVER AL INICIO", fontWeight = FontWeight.Bold)
            }
        }
    }
}
