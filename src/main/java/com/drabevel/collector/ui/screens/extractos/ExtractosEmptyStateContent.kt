/*
 * Shows the empty state for a bank that has no statements yet. It draws a header, four fixed
 * instruction steps, a scan button and a panel with the scan result. The scan button writes to
 * three MutableState holders that the caller owns. It sets the scanning flag and clears the old
 * message. It then launches a coroutine in the given scope, which runs DownloadProcessor with
 * every parser from getAllParsers, not just this bank's. Because the caller holds this state,
 * these writes are what make the screen recompose.
 */
package com.drabevel.collector.ui.screens.extractos

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Estado vacío - No hay extractos para este banco.
 * Muestra instrucciones para obtener los extractos.
 */
@Composable
internal fun ExtractosEmptyStateContent(
    currentBankName: String,
    isScanningState: MutableState<Boolean>,
    context: android.content.Context,
    scope: kotlinx.coroutines.CoroutineScope,
    scanResultMessageState: MutableState<String?>,
    selectedBankState: MutableState<String?>,
) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Header descriptivo
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is decorative, so contentDescription is null and accessibility services
            // skip it.
            Icon(
                imageVector = Icons.Default.CloudDownload,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = PrimaryColor,
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "No hay extractos de $currentBankName",
                color = PrimaryColor,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
        }

        Spacer(modifier = Modifier.height(12.dp))

        Text(
            text = "Para agregar transacciones de $currentBankName:",
            color = Slate600,
            style = MaterialTheme.typography.bodyMedium,
        )

        Spacer(modifier = Modifier.height(8.dp))

        // Pasos
        StepItem(1, "Abre la app de $currentBankName en tu celular")
        // Steps 2 to 4 are the same for every bank; only step 1 names it.
        StepItem(2, "Ve a 'Extractos' o 'Movimientos'")
        StepItem(3, "Descarga los últimos 3 meses en PDF")
        StepItem(4, "Vuelve aquí y toca 'Escanear Descargas'")

        Spacer(modifier = Modifier.height(16.dp))

        // Botón escanear todos
        Button(
            onClick = {
                isScanningState.value = true
                scanResultMessageState.value = null

                scope.launch {
                    // The finally block runs after both success and failure, so the scanning flag
                    // never stays stuck at true.
                    try {
                        // A new DownloadProcessor is built on each tap from the captured context,
                        // and all parsers are passed, so downloads from other banks are also
                        // picked up.
                        val result = DownloadProcessor(context).processDownloads(getAllParsers())

                        scanResultMessageState.value = result.getSummary()

                        // The bank is selected only when the scan added something. For example, a
                        // result with 0 new transactions still shows its summary but leaves
                        // selectedBankState unchanged.
                        if (result.newTransactions > 0) {
                            selectedBankState.value = currentBankName
                        }
                    } catch (e: Exception) {
                        // If the exception has no message, the text shown is "Error: null".
                        scanResultMessageState.value = "Error: ${e.message}"
                    } finally {
                        // Resetting the flag re-enables the button and brings back its idle label;
                        // without this, the button would stay disabled after the first scan.
                        isScanningState.value = false
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            enabled = !isScanningState.value,
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = PrimaryColor,
            ),
        ) {
            // The same flag also drives the button's enabled state, so while the spinner shows, a
            // second tap cannot start a parallel scan.
            if (isScanningState.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    strokeWidth = 2.dp,
                    color = Color.White,
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text("Escaneando...")
            } else {
                Icon(
                    imageVector = Icons.Default.FolderOpen,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = "ESCANEAR EXTRACTOS EN DESCARGAS",
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        // Mensaje de resultado del escaneo
        if (scanResultMessageState.value != null) {
            // This panel is shown only while a message exists. Because each new scan first sets
            // the message to null, the old result disappears until the new one arrives.
            Spacer(modifier = Modifier.height(12.dp))
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                color = Slate100,
                border = BorderStroke(1.dp, Slate200),
            ) {
                Text(
                    text = scanResultMessageState.value ?: "",
                    modifier = Modifier.padding(12.dp),
                    style = MaterialTheme.typography.bodySmall,
                    color = Slate700,
                )
            }
        }
    }
}
