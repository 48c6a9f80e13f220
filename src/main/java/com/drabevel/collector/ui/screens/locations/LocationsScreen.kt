package com.drabevel.collector.ui.screens.locations

import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drabevel.collector.ui.screens.extractos.PrimaryColor
import com.drabevel.collector.ui.screens.extractos.Slate200
import com.drabevel.collector.ui.screens.extractos.Slate500
import com.drabevel.collector.ui.screens.extractos.Slate900
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Última ubicación conocida del dispositivo, o un aviso cuando no hay ninguna.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LocationsScreen(onNavigateBack: () -> Unit) {
    val context = LocalContext.current
    val location = remember { lastKnownLocation(context) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Ubicación", fontWeight = FontWeight.Bold, color = Slate900) },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Volver", tint = PrimaryColor)
                    }
                }
            )
        }
    ) { paddingValues ->
        if (location == null) {
            Box(Modifier.fillMaxSize().padding(paddingValues), contentAlignment = Alignment.Center) {
                Text("No hay ubicación disponible", color = Slate500)
            }
            return@Scaffold
        }
        Card(
            modifier = Modifier.fillMaxWidth().padding(paddingValues).padding(16.dp),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            border = BorderStroke(1.dp, Slate200)
        ) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("Última ubicación conocida", color = PrimaryColor, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                listOf(
                    "Latitud" to "%.6f".format(Locale.US, location.latitude),
                    "Longitud" to "%.6f".format(Locale.US, location.longitude),
                    "Precisión" to if (location.hasAccuracy()) "%.0f m".format(Locale.US, location.accuracy) else "No disponible",
                    "Proveedor" to (location.provider ?: "-"),
                    "Fecha" to SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date(location.time))
                ).forEach { (label, value) ->
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(label, color = Slate500)
                        Text(value, color = Slate900, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
    }
}

/**
 * The newest fix among all providers; null without location permission or without any fix.
 */
private fun lastKnownLocation(context: Context): Location? {
    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    return try {
        locationManager.allProviders.mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time }
    } catch (e: SecurityException) {
        null
    }
}
