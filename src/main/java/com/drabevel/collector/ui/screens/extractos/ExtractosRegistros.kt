/*
 * Shows a searchable, bank-filterable list of the transactions held in the StatementsViewModel
 * report, with income and expense totals, a JSON export and a button that navigates to scoring.
 * Each time report.statements changes, its statements are flattened into TransactionWithBank
 * records; the bank chip and search text then filter them, and they are sorted newest first by a
 * date parsed from text. Filtered records feed the summary card, the table and the export menu, so
 * all three always show the same subset. A notification scan starts with a package-scoped
 * broadcast, and a receiver registered for the composable's lifetime clears the scanning flag and
 * asks the view model to scan again when the completion broadcast arrives.
 */
package com.drabevel.collector.ui.screens.extractos

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.gson.GsonBuilder
import com.drabevel.collector.data.models.ParsedTransaction
import com.drabevel.collector.data.models.TransactionType
import com.drabevel.collector.service.DownloadObserverService
import com.drabevel.collector.service.NotificationCaptureService
import com.drabevel.collector.ui.screens.statements.StatementsViewModel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.io.writeText
import kotlin.math.abs
import kotlinx.coroutines.launch

/**
 * Colors marked internal can be used by other files in this module, while BackgroundLight stays
 * private to this file.
 */
internal val PrimaryColor = Color(0xFF1A2B4C)        // #1a2b4c
private val BackgroundLight = Color(0xFFF8FAFC)       // #f8fafc
internal val SuccessColor = Color(0xFF10B981)         // #10b981
internal val DangerColor = Color(0xFFEF4444)          // #ef4444
internal val Slate900 = Color(0xFF0F172A)
internal val Slate800 = Color(0xFF1E293B)
internal val Slate700 = Color(0xFF334155)
internal val Slate600 = Color(0xFF475569)
internal val Slate500 = Color(0xFF64748B)
internal val Slate400 = Color(0xFF94A3B8)
internal val Slate200 = Color(0xFFE2E8F0)
internal val Slate100 = Color(0xFFF1F5F9)

/**
 * Composes the statements screen from the view model's report; onNavigateBack and
 * onNavigateToScoring are only invoked from the back icon and the bottom button, and
 * initialBankFilter preselects a chip when it is not null.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExtractosRegistrosScreen(
    onNavigateBack: () -> Unit,
    onNavigateToScoring: () -> Unit,
    initialBankFilter: String? = null,
    statementsViewModel: StatementsViewModel = viewModel()
) {
    val context = LocalContext.current
    // Collecting the flows as state makes every new report recompose the screen, which in turn
    // invalidates the remembered derived lists keyed on report.statements.
    val report by statementsViewModel.report.collectAsState()
    val isLoading by statementsViewModel.isLoading.collectAsState()

    var selectedBankFilter by remember { mutableStateOf(initialBankFilter ?: "Todos") }
    var searchQuery by remember { mutableStateOf("") }
    // Set just before a scan broadcast is sent and cleared only by the scan-complete receiver; the
    // empty-state button ignores taps while it is true.
    var isScanning by remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()

    // BroadcastReceiver: al terminar el escaneo se recargan los extractos
    DisposableEffect(Unit) {
        // Keyed on Unit, so this receiver is created once and keeps the first context and view
        // model for as long as the composable stays in composition.
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context?, intent: Intent?) {
                isScanning = false
                statementsViewModel.scanNotificationsAsync(context)
            }
        }
        val filter = IntentFilter(DownloadObserverService.ACTION_SCAN_COMPLETE)
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, which fits the scan
        // broadcasts here being sent with setPackage(context.packageName).
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        // Unregistering on dispose pairs with the single registration above, so leaving the screen
        // does not keep the receiver alive or let it update stale state.
        onDispose { context.unregisterReceiver(receiver) }
    }

    // Pairs every transaction with its parent statement's bank and file name; two statements with
    // two and three transactions give five records in statement order, and the list is rebuilt
    // only when the statements reference changes.
    val indexedRecords = remember(report.statements) {
        report.statements.flatMap { statement ->
            statement.transactions.map { tx -> TransactionWithBank(tx, statement.bankName, statement.fileName) }
        }
    }

    // distinct is case-sensitive, so names that differ only by case become separate chips even
    // though the filter compares ignoring case; size is 1 when there are no statements, which
    // hides the chip row.
    val banks = remember(report.statements) { listOf("Todos") + report.statements.map { it.bankName }.distinct() }

    val filteredRecords = remember(indexedRecords, selectedBankFilter, searchQuery) {
        // Order matters because SimpleDateFormat.parse(String) may stop before the end of the
        // text: a date-only pattern listed first would accept a string that also has a time and
        // drop the time, so the longer patterns are tried first; isLenient = false rejects
        // out-of-range fields instead of rolling them over.
        val dateFormats = listOf("yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy-MM-dd HH:mm", "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm", "yyyy/MM/dd", "yyyy-MM-dd", "dd/MM/yyyy", "dd-MM-yyyy", "dd/MM/yy").map {
            SimpleDateFormat(it, Locale.getDefault()).apply { isLenient = false }
        }
        // Returns the epoch milliseconds from the first pattern that parses, moving to the next
        // pattern when parse throws or yields null; text that fits none becomes 0L, so such
        // records sort after every parsed one.
        fun parseTime(dateStr: String): Long { for (f in dateFormats) { try { return f.parse(dateStr)?.time ?: continue } catch (e: Exception) {} }; return 0L }

        indexedRecords.filter { item ->
            (selectedBankFilter == "Todos" || item.bankName.equals(selectedBankFilter, ignoreCase = true)) &&
            (searchQuery.isBlank() || item.transaction.description.contains(searchQuery, ignoreCase = true) ||
                item.transaction.date.contains(searchQuery, ignoreCase = true) ||
                item.bankName.contains(searchQuery, ignoreCase = true) ||
                item.transaction.reference?.contains(searchQuery, ignoreCase = true) == true)
        }.sortedByDescending { parseTime(it.transaction.date) }
    }

    // Income sums amounts as stored; transactions of any type other than INGRESO or EGRESO count
    // in neither total.
    val totalIncome = remember(filteredRecords) { filteredRecords.filter { it.transaction.type == TransactionType.INGRESO }.sumOf { it.transaction.amount } }
    // abs makes expenses positive whether EGRESO amounts are stored as negative or positive, e.g.
    // -50 and 30 sum to 80.
    val totalExpenses = remember(filteredRecords) { filteredRecords.filter { it.transaction.type == TransactionType.EGRESO }.sumOf { abs(it.transaction.amount) } }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        "Extractos Bancarios", 
                        fontWeight = FontWeight.Bold, 
                        color = Slate900
                    ) 
                },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Volver", tint = PrimaryColor)
                    }
                },
                actions = {
                    var showMenu by remember { mutableStateOf(false) }
                    IconButton(onClick = { showMenu = true }) {
                        Icon(Icons.Default.Download, contentDescription = "Exportar", tint = PrimaryColor)
                    }
                    DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                        DropdownMenuItem(text = { Text("📋 Registros filtrados (.json)") }, onClick = { showMenu = false; exportRecordsToJson(context, filteredRecords.map { it.transaction }, if (selectedBankFilter == "Todos") "Todos_Bancos" else selectedBankFilter) })
                        // The broadcast is limited to this app's package; unlike the empty-state
                        // button this item does not check isScanning first, and the coroutine
                        // launch only wraps the plain sendBroadcast call.
                        DropdownMenuItem(text = { Text("🔍 Re-escanear Notificaciones Recientes") }, onClick = { showMenu = false; isScanning = true; coroutineScope.launch { context.sendBroadcast(Intent(NotificationCaptureService.ACTION_SCAN_NOTIFICATIONS).setPackage(context.packageName)) } })
                    }
                }
            )
        },
        bottomBar = { Surface(
            modifier = Modifier
                .drawBehind {
                    // All drawing happens in pixels, so the dp sizes are converted here;
                    // drawBehind comes before padding in the chain, so size is the whole surface
                    // including its 16dp padding.
                    val w = 12.dp.toPx()
                    val h = 12.dp.toPx()
                    val r = 8.dp.toPx()
                    val path =
                        Path().apply {
                            // The outline starts above the surface at y = -h and reaches x values
                            // beyond size.width and below 0, outside the surface's own bounds,
                            // before returning to the left edge.
                            moveTo(r, -h)
                            lineTo(size.width - r, -h)
                            arcTo(
                                rect = Rect(left = size.width - r, top = -h, right = size.width + r, bottom = -h + 2 * r),
                                startAngleDegrees = 180f,
                                sweepAngleDegrees = -90f,
                                forceMoveTo = false,
                            )
                            lineTo(size.width + w - r, -h)
                            arcTo(
                                rect = Rect(left = size.width + w, top = -h, right = size.width + w + 2 * r, bottom = -h + 2 * r),
                                startAngleDegrees = 270f,
                                sweepAngleDegrees = 90f,
                                forceMoveTo = false,
                            )
                            lineTo(size.width + w + r, h)
                            arcTo(
                                rect = Rect(left = size.width + w + r, top = h - 2 * r, right = size.width + w + 3 * r, bottom = h),
                                startAngleDegrees = 180f,
                                sweepAngleDegrees = 90f,
                                forceMoveTo = false,
                            )
                            lineTo(size.width + w + 2 * r, h)
                            arcTo(
                                rect = Rect(left = size.width + w + 2 * r, top = h, right = size.width + w + 4 * r, bottom = h + 2 * r),
                                startAngleDegrees = 270f,
                                sweepAngleDegrees = -90f,
                                forceMoveTo = false,
                            )
                            lineTo(size.width + w + 2 * r, h + 14.dp.toPx())
                            arcTo(
                                rect = Rect(left = size.width + w + r, top = h + 14.dp.toPx(), right = size.width + w + 3 * r, bottom = h + 14.dp.toPx() + 2 * r),
                                startAngleDegrees = 0f,
                                sweepAngleDegrees = 90f,
                                forceMoveTo = false,
                            )
                            lineTo(size.width + r, h + 14.dp.toPx() + r)
                            arcTo(
                                rect = Rect(left = size.width - r, top = h + 14.dp.toPx(), right = size.width + r, bottom = h + 14.dp.toPx() + 2 * r),
                                startAngleDegrees = 0f,
                                sweepAngleDegrees = -90f,
                                forceMoveTo = false,
                            )
                            lineTo(size.width - r, h + 14.dp.toPx())
                            arcTo(
                                rect = Rect(left = size.width - 2 * r, top = h + 14.dp.toPx(), right = size.width, bottom = h + 14.dp.toPx() + 2 * r),
                                startAngleDegrees = 90f,
                                sweepAngleDegrees = 90f,
                                forceMoveTo = false,
                            )
                            lineTo(-h + 2 * r, h + 14.dp.toPx())
                            arcTo(
                                rect = Rect(left = -h, top = h + 14.dp.toPx(), right = -h + 2 * r, bottom = h + 14.dp.toPx() + 2 * r),
                                startAngleDegrees = 0f,
                                sweepAngleDegrees = 90f,
                                forceMoveTo = false,
                            )
                            lineTo(-h, h + r)
                            arcTo(
                                rect = Rect(left = -h, top = h - 2 * r, right = -h + 2 * r, bottom = h),
                                startAngleDegrees = 0f,
                                sweepAngleDegrees = 90f,
                                forceMoveTo = false,
                            )
                            lineTo(r, h)
                            // This arc reuses the same bounding rectangle and angles as the arc
                            // just before it.
                            arcTo(
                                rect = Rect(left = -h, top = h - 2 * r, right = -h + 2 * r, bottom = h),
                                startAngleDegrees = 0f,
                                sweepAngleDegrees = 90f,
                                forceMoveTo = false,
                            )
                            // These last segments trace the surface's full width from y = 0 down
                            // to h + 14dp + 2r, which with 12dp, 14dp and 8dp is 42dp, before
                            // close() joins back to the start.
                            lineTo(0f, h)
                            lineTo(0f, 30.dp.toPx())
                            lineTo(0f, 0f)
                            lineTo(size.width, 0f)
                            lineTo(size.width, h + 14.dp.toPx() + 2 * r)
                            lineTo(0f, h + 14.dp.toPx() + 2 * r)
                            close()
                        }

                    // Drawn without the clip, so this 1dp rule at 22dp spans the full width
                    // whatever the path covers.
                    drawLine(
                        color = Color(0xFFCBD5E1),
                        start = Offset(0f, 22.dp.toPx()),
                        end = Offset(size.width, 22.dp.toPx()),
                        strokeWidth = 1.dp.toPx(),
                    )
                    // Only this 1dp bar at y = 38dp is clipped by the path; any part of it outside
                    // the filled path area is not drawn.
                    clipPath(path) {
                        drawRoundRect(
                            color = Color(0xFFCBD5E1),
                            topLeft = Offset(0f, 38.dp.toPx()),
                            size = Size(size.width, 1.dp.toPx()),
                            cornerRadius = CornerRadius(0f, 0f),
                        )
                    }
                }
                .padding(16.dp),
            color = Color.White
        ) {
            // The scoring button gets no filtered data; it only invokes the navigation callback.
            Button(
                onClick = onNavigateToScoring, 
                modifier = Modifier.fillMaxWidth().height(52.dp), 
                shape = RoundedCornerShape(8.dp), 
                colors = ButtonDefaults.buttonColors(
                containerColor = PrimaryColor)
            ) { 
                Icon(
                    Icons.Default.Calculate, 
                    null, 
                    modifier = Modifier.size(14.dp)
                ); 
                Spacer(
                    modifier = Modifier.width(8.dp)
                ); 
                Text(
                    text = "Calcular Score Crediticio", 
                    fontWeight = FontWeight.Bold, 
                    textAlign = TextAlign.Center
                )
            }
        } },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = BackgroundLight
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 16.dp)
        ) {
            // Summary Card
            Card(
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
                border = BorderStroke(1.dp, Slate200)
            ) { SummaryCardContent(filteredRecords, totalIncome, totalExpenses) }

            // Search Bar
            OutlinedTextField(
                value = searchQuery,
                onValueChange = { searchQuery = it },
                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                placeholder = { Text("Buscar por banco, detalle o fecha...", color = Slate400, style = MaterialTheme.typography.bodySmall) },
                leadingIcon = { Icon(Icons.Default.Search, null, tint = Slate400, modifier = Modifier.size(18.dp)) },
                trailingIcon = { if (searchQuery.isNotEmpty()) IconButton(onClick = { searchQuery = "" }) { Icon(Icons.Default.Close, null, tint = Slate400, modifier = Modifier.size(16.dp)) } },
                singleLine = true,
                shape = RoundedCornerShape(8.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedContainerColor = Color.White,
                    unfocusedContainerColor = Color.White,
                    focusedBorderColor = PrimaryColor,
                    unfocusedBorderColor = Slate200
                )
            )

            // Bank Filter Chips
            if (banks.size > 1) {
                // Horizontal scroll keeps every chip reachable when the bank names are wider than
                // the screen.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    banks.forEach { bank ->
                        val isSelected = selectedBankFilter == bank
                        FilterChip(
                            selected = isSelected,
                            onClick = { selectedBankFilter = bank },
                            label = { BankNameText(bank, isSelected) },
                            colors = FilterChipDefaults.filterChipColors(selectedContainerColor = PrimaryColor, selectedLabelColor = Color.White)
                        )
                    }
                }
            }

            // Table Header
            Spacer(modifier = Modifier.height(4.dp))
            // The header uses a fixed 90dp first column and a weighted middle column, so the
            // amount column takes only the width its text needs.
            Row(modifier = Modifier.fillMaxWidth().background(Slate100, RoundedCornerShape(6.dp)).padding(horizontal = 10.dp, vertical = 8.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("FECHA / BANCO", color = Slate600, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold, modifier = Modifier.width(90.dp))
                Text("DETALLE / DESCRIPCIÓN", color = Slate600, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f).padding(horizontal = 6.dp))
                Text("MONTO (BS.)", color = Slate600, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold, textAlign = TextAlign.End)
            }
            Spacer(modifier = Modifier.height(6.dp))

            // Transactions List
            if (filteredRecords.isEmpty()) {
                // Estado vacío
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(24.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Default.ReceiptLong, null, modifier = Modifier.size(48.dp), tint = Slate400)
                        Spacer(Modifier.height(12.dp))
                        // indexedRecords separates having no data at all from having data that the
                        // current bank or search filter hides.
                        Text(
                            if (indexedRecords.isEmpty()) "No hay extractos bancarios cargados" else "No se encontraron transacciones con el filtro actual",
                            color = Slate600, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center
                        )
                        Spacer(Modifier.height(16.dp))
                        // Guarded by isScanning, so repeated taps send no further broadcast until
                        // the scan-complete receiver resets the flag.
                        Button(onClick = { if (!isScanning) { isScanning = true; context.sendBroadcast(Intent(NotificationCaptureService.ACTION_SCAN_NOTIFICATIONS).setPackage(context.packageName)) } }, shape = RoundedCornerShape(8.dp), colors = ButtonDefaults.buttonColors(containerColor = PrimaryColor)) {
                            Icon(Icons.Default.Notifications, null, modifier = Modifier.size(16.dp)); Spacer(Modifier.width(8.dp)); Text("Buscar en Notificaciones", textAlign = TextAlign.Center)
                        }
                    }
                }
            } else {
                // weight(1f) gives the list the space left in the column, so only the list scrolls
                // while the summary, search, chips and header stay in place.
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Row numbers are 1-based positions in the sorted, filtered list, so a
                    // transaction's number changes whenever the filter or search changes.
                    itemsIndexed(filteredRecords) { index, item ->
                        TransactionRowItem(index = index + 1, record = item)
                    }
                }
            }
        }
    }
}

// Helpers

internal fun exportRecordsToJson(
    context: Context,
    records: List<ParsedTransaction>,
    bankLabel: String
) {
    // An empty list returns before any file is written or share sheet is opened, so nothing tells
    // the user the export did nothing.
    if (records.isEmpty()) return
    // Pretty printing makes the file readable by people; Gson serializes each ParsedTransaction
    // from its fields.
    val gson = GsonBuilder().setPrettyPrinting().create()
    val jsonString = gson.toJson(records)
    // Each character outside ASCII letters and digits becomes an underscore, e.g. "Caja A-1"
    // becomes "Caja_A_1", and the timestamp has one-second resolution, so two exports with the
    // same label in the same second share a file name and the later one overwrites the earlier.
    val fileName = "Registros_${bankLabel.replace(Regex("[^a-zA-Z0-9]"), "_")}_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())}.json"
    try {
        // Written to the app cache directory, which the system may clear, so the file is only
        // meant to last until the share completes.
        val file = File(context.cacheDir, fileName)
        file.writeText(jsonString)
        // The authority must match a FileProvider declared in the manifest with a path that covers
        // the cache directory; otherwise getUriForFile throws and the catch below only logs it.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "application/json"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, "Registros de Extractos - $bankLabel")
            putExtra(Intent.EXTRA_TEXT, "Registros de transacciones de extractos bancarios ($bankLabel): ${records.size} movimientos.")
            // Without this grant the receiving app could not open the content URI, since the file
            // lives in private app storage.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // The subject and body use the raw bankLabel rather than the sanitized file-name form, and
        // any failure from writing to launching is caught and only logged.
        context.startActivity(Intent.createChooser(shareIntent, "Compartir JSON de Registros"))
    } catch (e: Exception) { Log.e("ExtractosRegistrosScreen", "Error exportando JSON", e) }
}
