package com.drabevel.collector.data.parsers

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.drabevel.collector.data.models.TransactionType.EGRESO
import com.drabevel.collector.data.models.TransactionType.INGRESO
import java.io.File
import java.util.GregorianCalendar
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExcelStatementParserTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun readsRowsOfTheFirstSheetSkippingBlankAndUnparsableOnes() {
        val file = File(context.cacheDir, "extracto.xlsx")
        XSSFWorkbook().use { wb ->
            val sheet = wb.createSheet("Movimientos")
            val dateStyle = wb.createCellStyle().apply { dataFormat = wb.createDataFormat().getFormat("dd/mm/yyyy") }
            sheet.createRow(0).apply { listOf("Fecha", "Descripción", "Monto", "Saldo").forEachIndexed { i, h -> createCell(i).setCellValue(h) } }
            sheet.createRow(1).apply {
                listOf("01/03/2024", "Depósito BNB sueldo", "1.500,00", "2.000,00").forEachIndexed { i, v -> createCell(i).setCellValue(v) }
            }
            sheet.createRow(2).apply {
                createCell(0).apply { setCellValue(GregorianCalendar(2024, 2, 2).time); cellStyle = dateStyle }
                createCell(1).setCellValue("Pago de servicios")
                createCell(2).setCellValue(-200.0)
                createCell(3).setCellValue(1800.0)
            }
            sheet.createRow(3).createCell(1).setCellValue("fila sin fecha")
            sheet.createRow(4).apply { listOf("03/03/2024", "Ajuste", "abc").forEachIndexed { i, v -> createCell(i).setCellValue(v) } }
            wb.createSheet("Otra").createRow(0).createCell(0).setCellValue("05/03/2024")
            file.outputStream().use { wb.write(it) }
        }

        val result = ExcelStatementParser(context).parseExcelStatement(Uri.fromFile(file))!!
        assertEquals("Movimientos", result.sheetName)
        assertEquals("BNB", result.bankName)
        assertEquals(
            listOf(listOf("01/03/2024", 1500.0, INGRESO, 2000.0), listOf("02/03/2024", -200.0, EGRESO, 1800.0)),
            result.transactions.map { listOf(it.date, it.amount, it.type, it.balance) }
        )
        assertEquals(64, result.fileHash.length)

        assertNull(ExcelStatementParser(context).parseExcelStatement(Uri.fromFile(File(context.cacheDir, "no-existe.xlsx"))))
    }
}
