/*
 * Shows the statement-loading screen. The user adds PDFs through the system picker or a Downloads
 * scan, picks a bank chip, and sees that bank's statements together with the credit level and
 * fraud alerts from the view model's validation. Statements, validation, progress and errors live
 * in ExtractosViewModel flows; the screen itself keeps only the scanning flag, the last scan
 * message and the chosen bank. Scanned statements reach the view model through syncFromMemory. It
 * runs when the ACTION_SCAN_COMPLETE broadcast arrives or when scanResultMessageState gets a new
 * non-null value. BankGroupHeader, StatementRow, describe and StepItem render the group card, each
 * statement, each alert and each numbered instruction.
 */
package com.drabevel.collector.ui.screens.extractos

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.drabevel.collector.data.models.BankStatement
import com.drabevel.collector.domain.extractos.BankGroup
import com.drabevel.collector.domain.extractos.FraudAlert
import com.drabevel.collector.domain.extractos.FraudSeverity
import com.drabevel.collector.service.DownloadObserverService

/** Bancos con formato propio; bankId es el nombre con que el lector de PDF los reconoce. */
private val BANK_OPTIONS = listOf(
    BankOption("Yape", "Yape (Billetera Móvil BCP)", "YAPE"),
    BankOption("BNB", "Banco Nacional de Bolivia", "BNB"),
    BankOption("BMSC", "Banco Mercantil Santa Cruz", "BMSC"),
    BankOption("BCP", "Banco de Crédito (Bolivia)", "BCP"),
    BankOption("Unión", "Banco Unión", "Banco Unión"),
    BankOption("Altoke", "Altoke", "Altoke"),
)

/**
 * Carga de extractos: PDFs elegidos por el usuario o encontrados en Descargas, agrupados por banco,
 * con el nivel crediticio y las alertas de fraude que resultan.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExtractosScreen(
    onNavigateToScoringResult: () -> Unit,
    onNavigateBack: () -> Unit,
    onNavigateToRegistros: (String) -> Unit,
    viewModel: ExtractosViewModel,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val bankGroups by viewModel.bankGroups.collectAsState()
    val validation by viewModel.validation.collectAsState()
    val isProcessing by viewModel.isProcessing.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    // These three are kept as MutableState holders rather than by-delegates, so ForceScanClick and
    // ExtractosEmptyStateContent receive the holder itself. They use plain remember, so they reset
    // whenever the screen leaves composition.
    val isScanningState = remember { mutableStateOf(false) }
    val scanResultMessageState = remember { mutableStateOf<String?>(null) }
    val selectedBankState = remember { mutableStateOf<String?>(null) }

    // A cancelled picker delivers an empty list, which is ignored. Picked URIs go straight to
    // processSelectedPDFs.
    val pdfPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        if (uris.isNotEmpty()) viewModel.processSelectedPDFs(uris)
    }

    // The observer service announces the end of a forced scan; its statements wait in its memory.
    DisposableEffect(Unit) {
        // Any broadcast on this action clears the scanning flag, whichever control started the
        // scan, and then pulls the stored statements into the view model.
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context?, intent: Intent?) {
                isScanningState.value = false
                viewModel.syncFromMemory()
            }
        }
        val filter = IntentFilter(DownloadObserverService.ACTION_SCAN_COMPLETE)
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        // DisposableEffect(Unit) runs once per entry into composition, and onDispose undoes the
        // registration, so one receiver is live while the screen is shown.
        onDispose { context.unregisterReceiver(receiver) }
    }
    // A scan of the empty state ends with its message and leaves its statements in the same memory.
    LaunchedEffect(scanResultMessageState.value) {
        // Keyed on the message text, so the effect reruns only when the text changes. A second
        // scan that ends with the same message does not trigger another sync.
        if (scanResultMessageState.value != null) viewModel.syncFromMemory()
    }

    // The chips are the six fixed banks plus one chip per group whose name matches no bankId
    // ignoring case, with that name used for all three fields. For example, groups "bnb" and
    // "BISA" add only a "BISA" chip, since "bnb" already matches "BNB".
    val options = BANK_OPTIONS + bankGroups.filter { g -> BANK_OPTIONS.none { g.bankName.equals(it.bankId, true) } }
        .map { BankOption(it.bankName, it.bankName, it.bankName) }
    // The user's chip wins. Without one, the first option in chip order that has a group is used,
    // and failing that the first option, Yape. For example, with no choice and groups for BCP and
    // BMSC, BMSC is picked because it comes earlier in BANK_OPTIONS. A chosen fixed bank whose
    // statements were all removed stays selected and shows the empty state. A chosen extra chip
    // disappears with its group, and the selection falls back.
    val currentOption = options.firstOrNull { it.shortName == selectedBankState.value }
        ?: options.firstOrNull { o -> bankGroups.any { it.bankName.equals(o.bankId, true) } }
        ?: options.first()
    // The lookup uses bankId ignoring case, the same test that built the chip list, so every chip
    // built from a group finds that group again.
    val currentGroup = bankGroups.firstOrNull { it.bankName.equals(currentOption.bankId, true) }
    val statements = currentGroup?.statements.orEmpty()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Extractos Bancarios", fontWeight = FontWeight.Bold, color = Slate900) },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack, content = ExtractosComposables.backIcon)
                },
                actions = {
                    IconButton(onClick = ForceScanClick(context, isScanningState), enabled = !isScanningState.value) {
                        // While the flag is set, the button is disabled and shows a spinner
                        // instead of the refresh icon.
                        if (isScanningState.value) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                        else Icon(Icons.Default.Refresh, "Escanear Descargas", tint = PrimaryColor)
                    }
                    if (bankGroups.isNotEmpty()) {
                        // The delete-all action appears only while at least one group exists.
                        IconButton(onClick = { viewModel.clearAll() }) {
                            Icon(Icons.Default.DeleteSweep, "Eliminar todos", tint = DangerColor)
                        }
                    }
                }
            )
        }
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The error card is shown only while errorMessage is non-null, and it sits above every
            // other item.
            errorMessage?.let { message ->
                item {
                    Card(colors = CardDefaults.cardColors(containerColor = Color(0xFFFEF2F2)), border = BorderStroke(1.dp, DangerColor)) {
                        Row(Modifier.padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(message, Modifier.weight(1f), color = DangerColor, style = MaterialTheme.typography.bodySmall)
                            IconButton(onClick = ClearErrorAction(viewModel)) { Icon(Icons.Default.Close, "Cerrar", tint = DangerColor) }
                        }
                    }
                }
            }
            item {
                // The picker is launched with the PDF MIME type only, so on this screen Excel
                // statements arrive only through a Downloads scan. The button is disabled while
                // isProcessing is true.
                Button(
                    onClick = { pdfPicker.launch(arrayOf("application/pdf")) },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    enabled = !isProcessing,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = PrimaryColor)
                ) {
                    Icon(Icons.Default.UploadFile, null, Modifier.size(18.dp))
                    Spacer(Modifier.width(8.dp))
                    Text("CARGAR EXTRACTOS PDF", fontWeight = FontWeight.Bold)
                }
                if (isProcessing) LinearProgressIndicator(Modifier.fillMaxWidth().padding(top = 6.dp), color = PrimaryColor)
            }
            validation?.let { result ->
                item {
                    Card(colors = CardDefaults.cardColors(containerColor = Color.White), border = BorderStroke(1.dp, Slate200)) {
                        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text("Nivel crediticio: ${result.level.name}", color = PrimaryColor, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                            Text("Puntaje máximo posible: ${result.maxScorePossible}", color = Slate600, style = MaterialTheme.typography.bodySmall)
                            // Counts the groups in the validation result that are flagged
                            // complete, out of all groups in that result.
                            Text("${result.bankGroups.size} bancos · ${result.bankGroups.count { it.isComplete }} completos (3 meses consecutivos)", color = Slate600, style = MaterialTheme.typography.bodySmall)
                            // Severities are compared by FraudSeverity's natural order. HIGH and
                            // anything after it get DangerColor, and lower levels get amber.
                            result.fraudAlerts.forEach { alert ->
                                Text(
                                    "⚠ ${alert.describe()}",
                                    color = if (alert.severity >= FraudSeverity.HIGH) DangerColor else Color(0xFFF57F17),
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                        }
                    }
                }
            }
            item {
                Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    options.forEach { option ->
                        val isSelected = option == currentOption
                        // The selection is stored by shortName, so clicking an extra chip stores
                        // the group's own name.
                        FilterChip(
                            selected = isSelected,
                            onClick = { selectedBankState.value = option.shortName },
                            label = { BankNameText(option.shortName, isSelected) },
                            colors = FilterChipDefaults.filterChipColors(selectedContainerColor = PrimaryColor, selectedLabelColor = Color.White)
                        )
                    }
                }
            }
            // When the chosen bank has no group, the empty state receives the scan flag, message
            // and selection holders along with the context and scope.
            if (currentGroup == null) {
                item {
                    ExtractosEmptyStateContent(currentOption.shortName, isScanningState, context, scope, scanResultMessageState, selectedBankState)
                }
            } else {
                // The records action gets currentOption.shortName, for example "Unión" for Banco
                // Unión, not its bankId.
                item { BankGroupHeader(currentGroup, currentOption.displayName, NavigateToRegistrosAction(onNavigateToRegistros, currentOption.shortName)) }
                // Items are keyed by fileHash. LazyColumn rejects duplicate keys, so fileHash must
                // be unique within a group.
                items(
                    count = statements.size,
                    key = lazyItemKeyAt({ (it as BankStatement).fileHash }, statements),
                    contentType = NullContentType
                ) { index ->
                    StatementRow(statements[index]) { viewModel.removeStatement(it) }
                }
            }
            // The scoring button appears only once a validation result exists.
            if (validation != null) {
                item {
                    Button(
                        onClick = onNavigateToScoringResult,
                        modifier = Modifier.fillMaxWidth().height(52.dp),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = SuccessColor)
                    ) { Text("Calcular Score Crediticio", fontWeight = FontWeight.Bold) }
                }
            }
            item { Spacer(Modifier.height(24.dp)) }
        }
    }
}

/**
 * Builds the card for the selected bank: the owner when known, the months covered, completeness
 * against the three-consecutive-month rule, income and expense totals, and a button to the records
 * view. The button's content is built from every transaction in every statement of the group.
 */
@Composable
private fun BankGroupHeader(group: BankGroup, displayName: String, onVerRegistros: () -> Unit) {
    Card(colors = CardDefaults.cardColors(containerColor = Color.White), border = BorderStroke(1.dp, Slate200)) {
        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(displayName, color = Slate900, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            group.ownerName?.let { Text("Titular: $it", color = Slate600, style = MaterialTheme.typography.bodySmall) }
            Text("Meses: ${group.monthsCovered.joinToString(", ")}", color = Slate600, style = MaterialTheme.typography.bodySmall)
            Text(
                if (group.isComplete) "✓ Completo: 3 meses consecutivos" else "Incompleto: se requieren 3 meses consecutivos",
                color = if (group.isComplete) SuccessColor else Color(0xFFF57F17),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelMedium
            )
            Text(
                "${group.totalTransactions} movimientos · Ingresos ${formatBs(group.totalIncome)} · Egresos ${formatBs(group.totalExpenses)}",
                color = Slate500,
                style = MaterialTheme.typography.labelSmall
            )
            OutlinedButton(
                onClick = onVerRegistros,
                modifier = Modifier.fillMaxWidth(),
                content = VerRegistrosButtonContent(group.statements.flatMap { it.transactions })
            )
        }
    }
}

/**
 * Confidence is shown as confidenceScore times 100 truncated by toInt, so 0.657 shows 65%. A
 * statement flagged wasModified gets a warning suffix. The delete button passes the fileHash, not
 * the statement id.
 */
@Composable
private fun StatementRow(statement: BankStatement, onRemove: (String) -> Unit) {
    Card(colors = CardDefaults.cardColors(containerColor = Slate100)) {
        Row(Modifier.fillMaxWidth().padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f).padding(vertical = 8.dp)) {
                Text(statement.fileName, color = Slate800, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodySmall)
                Text(
                    "${statement.transactions.size} transacciones · confianza ${(statement.confidenceScore * 100).toInt()}%" +
                        if (statement.wasModified) " · ⚠ posible alteración" else "",
                    color = Slate500,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            IconButton(onClick = { onRemove(statement.fileHash) }) { Icon(Icons.Default.Delete, "Eliminar extracto", tint = Slate500) }
        }
    }
}

/**
 * The when has no else branch, so a new FraudAlert subtype fails to compile until it gets a text
 * here.
 */
private fun FraudAlert.describe(): String = when (this) {
    is FraudAlert.TamperedDocument -> "Documento alterado: $fileName ($reason)"
    is FraudAlert.CircularTransaction -> "Transferencia circular $fromBank → $toBank: ${formatBs(amount)} ($date)"
    is FraudAlert.SelfTransfer -> "Autotransferencia de ${formatBs(amount)} ($date): $reason"
    is FraudAlert.BalanceDiscontinuity -> "Saldo discontinuo entre $month1 y $month2: ${formatBs(difference)}"
    is FraudAlert.BalanceInflation -> "Depósito inusual de ${formatBs(amount)} (promedio ${formatBs(averageDeposit)}, $date)"
    is FraudAlert.StalePDF -> "PDF descargado hace $ageMinutes minutos: $fileName"
}

/**
 * Paso numerado de las instrucciones del estado vacío.
 */
@Composable
internal fun StepItem(number: Int, text: String) {
    // Draws the number centred in a 22dp PrimaryColor circle, with the instruction text beside it.
    Row(Modifier.padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(22.dp).background(PrimaryColor, CircleShape), contentAlignment = Alignment.Center) {
            Text("$number", color = Color.White, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(10.dp))
        Text(text, color = Slate700, style = MaterialTheme.typography.bodySmall)
    }
}
