package com.drabevel.collector.ui.screens.extractos

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.drabevel.collector.data.models.StatementSourceType
import com.drabevel.collector.service.DownloadObserverService
import com.drabevel.collector.writeStatementPdf
import java.io.File
import kotlinx.coroutines.runBlocking
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 6: statements in the Downloads folder are found, parsed and added once. */
@RunWith(RobolectricTestRunner::class)
class DownloadScanTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }

    private fun writePdf(name: String, vararg lines: String) = writeStatementPdf(app, File(downloads, name), *lines)

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun pdfAndXlsxInDownloadsReachBankGroupsOnce() {
        writePdf(
            "extracto_bcp.pdf", "BANCO DE CREDITO BCP", "Extracto de movimientos",
            "05/03/2025 DEPOSITO SUELDO 500.00 900.00", "06/03/2025 PAGO TIENDA 120.50 779.50",
            "07/03/2025 DEPOSITO AHORRO 100.00 879.50",
        )
        XSSFWorkbook().use { wb ->
            val sheet = wb.createSheet("Movimientos")
            listOf(
                listOf("Fecha", "Descripción", "Monto", "Saldo"),
                listOf("10/03/2025", "DEPOSITO BNB", "250.00", "650.00"),
                listOf("11/03/2025", "COMPRA SUPERMERCADO", "-80.00", "570.00"),
            ).forEachIndexed { r, cells -> sheet.createRow(r).let { row -> cells.forEachIndexed { c, v -> row.createCell(c).setCellValue(v) } } }
            File(downloads, "movimientos_bnb.xlsx").outputStream().use { wb.write(it) }
        }
        // A PDF with no movements is not taken as a statement.
        writePdf("notas.pdf", "Hola mundo")
        File(downloads, "foto.jpg").writeText("no")

        val viewModel = ExtractosViewModel(app)
        val result = runBlocking { DownloadProcessor(app).processDownloads(getAllParsers()) }
        assertEquals(2, result.newStatements)
        assertEquals(5, result.newTransactions)
        assertTrue(result.getSummary(), result.getSummary().contains("5 transacciones"))
        assertTrue(result.getSummary().contains("3 archivos revisados, 1 no reconocidos"))
        val excel = DownloadObserverService.getProcessedStatements().single { it.fileName == "movimientos_bnb.xlsx" }
        assertEquals(StatementSourceType.EXCEL, excel.sourceType)

        viewModel.syncFromMemory()
        waitFor { viewModel.bankGroups.value.map { it.bankName }.containsAll(listOf("BCP", "BNB")) }
        val bcp = viewModel.bankGroups.value.single { it.bankName == "BCP" }
        assertEquals(3, bcp.totalTransactions)
        assertEquals(600.0, bcp.totalIncome, 0.001)

        val held = DownloadObserverService.getProcessedStatements().size
        val again = runBlocking { DownloadProcessor(app).processDownloads(getAllParsers()) }
        assertEquals(0, again.newTransactions)
        assertTrue(again.getSummary().startsWith("No hay extractos nuevos"))
        assertEquals(held, DownloadObserverService.getProcessedStatements().size)
    }

    @Test
    fun forceScanEndsInScanCompleteWithStatementsHeld() {
        writePdf("forzado_bcp.pdf", "BCP Extracto", "02/04/2025 DEPOSITO VENTA 321.00 654.00")
        var completed = false
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { completed = true }
        }, IntentFilter(DownloadObserverService.ACTION_SCAN_COMPLETE), Context.RECEIVER_NOT_EXPORTED)

        val intent = Intent(app, DownloadObserverService::class.java).setAction("com.drabevel.collector.action.FORCE_SCAN")
        Robolectric.buildService(DownloadObserverService::class.java, intent).create().startCommand(0, 1)

        waitFor { completed }
        val statement = DownloadObserverService.getProcessedStatements().single { it.fileName == "forzado_bcp.pdf" }
        assertEquals(321.0, statement.transactions.single().amount, 0.001)
    }
}
