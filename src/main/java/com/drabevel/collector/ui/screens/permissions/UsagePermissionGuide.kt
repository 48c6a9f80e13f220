package com.drabevel.collector.ui.screens.permissions

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drabevel.collector.ui.screens.extractos.PrimaryColor
import com.drabevel.collector.ui.screens.extractos.Slate700
import com.drabevel.collector.ui.screens.extractos.Slate900

private fun openUsageAccessSettings(context: Context) {
    try {
        context.startActivity(
            Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).setData(Uri.parse("package:" + context.packageName))
        )
    } catch (e: Exception) {
        // Some systems open only the general list
        context.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
    }
}

/**
 * Explica cómo dar el acceso de uso. Sin él la evaluación sigue, con 5 puntos menos.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UsagePermissionGuideScreen(onContinue: () -> Unit) {
    val context = LocalContext.current
    Scaffold(
        topBar = { TopAppBar(title = { Text("Acceso de Uso", fontWeight = FontWeight.Bold, color = Slate900) }) }
    ) { paddingValues ->
        Column(
            modifier = Modifier.fillMaxSize().padding(paddingValues).verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                "El acceso a estadísticas de uso confirma que usa sus apps financieras. Sin él, la evaluación sigue con 5 puntos menos.",
                color = Slate700,
                style = MaterialTheme.typography.bodyMedium
            )
            listOf(
                "1. Toque \"Ir a Configuración del Teléfono\".",
                "2. Busque Scoring Collector en la lista.",
                "3. Active \"Permitir acceso de uso\".",
                "4. Vuelva a la app con el botón Atrás."
            ).forEach { Text(it, color = Slate900, style = MaterialTheme.typography.bodySmall) }
            Button(
                onClick = { openUsageAccessSettings(context) },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = PrimaryColor),
                content = UsagePermissionGuideComposables.openSettingsButtonContent
            )
            OutlinedButton(
                onClick = onContinue,
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(12.dp),
                content = UsagePermissionGuideComposables.acceptPointsButtonContent
            )
        }
    }
}
