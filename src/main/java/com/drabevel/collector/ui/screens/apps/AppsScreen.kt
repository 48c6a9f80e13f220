/*
 * Lists the financial apps that InstalledAppsCollector reports: a header card with aggregate
 * stats, then one card per app. The collector, the app list and the stats are each created inside
 * remember with no keys. They are therefore computed once, when the screen first enters
 * composition, and are not recomputed on recomposition, so apps installed or removed while the
 * screen stays shown do not appear until it is composed again. Each app card shows whether that
 * app is installed, so the list can include apps that are not.
 */
package com.drabevel.collector.ui.screens.apps

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drabevel.collector.data.collectors.InstalledAppsCollector
import com.drabevel.collector.ui.screens.extractos.PrimaryColor
import com.drabevel.collector.ui.screens.extractos.Slate200
import com.drabevel.collector.ui.screens.extractos.Slate400
import com.drabevel.collector.ui.screens.extractos.Slate500
import com.drabevel.collector.ui.screens.extractos.Slate900
import com.drabevel.collector.ui.screens.extractos.SuccessColor

/**
 * Apps financieras conocidas, cuáles están instaladas y el score de bancarización.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppsScreen(onNavigateBack: () -> Unit) {
    val context = LocalContext.current
    // The collector is built from the composition's Context and is reused by both calls below.
    val collector = remember { InstalledAppsCollector(context) }
    val apps = remember { collector.getInstalledFinancialApps() }
    val stats = remember { collector.getAppStats() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Apps Financieras", fontWeight = FontWeight.Bold, color = Slate900) },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        // The icon is labeled "Volver" for screen readers, and a click calls
                        // onNavigateBack directly.
                        Icon(Icons.Default.ArrowBack, contentDescription = "Volver", tint = PrimaryColor)
                    }
                }
            )
        }
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The stats card is the first list item, so it scrolls away with the apps rather than
            // staying pinned.
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = PrimaryColor)
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text(
                            "Score de bancarización: ${stats.bankerizationScore}/100",
                            color = Color.White,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium
                        )
                        // Shows the four counts exactly as getAppStats returns them; this screen
                        // derives none of them from the apps list.
                        Text(
                            "Instaladas: ${stats.total} · Bancos: ${stats.bankApps} · Billeteras: ${stats.wallets} · FinTech: ${stats.fintechApps}",
                            color = Color.White,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
            // Creates one card per entry in apps, keyed by position because no key is given.
            items(apps) { app ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    border = BorderStroke(1.dp, Slate200)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(12.dp),
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // weight(1f) lets the name column take the free width, so the status label
                        // on the right keeps its natural size.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(app.appName, fontWeight = FontWeight.Bold, color = Slate900)
                            // Prints category.name as it stands, with no translation.
                            Text(app.category.name, color = Slate500, style = MaterialTheme.typography.labelSmall)
                        }
                        // Installed apps read "Instalada" in SuccessColor; all others read "No
                        // instalada" in the muted Slate400.
                        Text(
                            if (app.isInstalled) "Instalada" else "No instalada",
                            color = if (app.isInstalled) SuccessColor else Slate400,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
        }
    }
}
