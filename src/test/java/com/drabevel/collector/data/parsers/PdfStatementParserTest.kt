package com.drabevel.collector.data.parsers

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.drabevel.collector.data.models.TransactionType
import com.drabevel.collector.data.models.TransactionType.EGRESO
import com.drabevel.collector.data.models.TransactionType.INGRESO
import com.drabevel.collector.writeStatementPdf
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PdfStatementParserTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val parser = PdfStatementParser(context)

    private fun pdf(vararg lines: String): Uri =
        Uri.fromFile(writeStatementPdf(context, File.createTempFile("extracto", ".pdf", context.cacheDir), *lines))

    private fun assertParsed(
        uri: Uri, bank: String?, owner: String?, period: String?,
        vararg txs: Triple<String, Double, TransactionType>
    ): PdfStatementParser.PdfParseResult {
        val result = parser.parsePdfStatement(uri)!!
        assertEquals(bank, result.bankName)
        assertEquals(owner, result.ownerName)
        assertEquals(period, result.period)
        assertEquals(txs.toList(), result.transactions.map { Triple(it.date, it.amount, it.type) })
        return result
    }

    @Test
    fun yapeStatement() {
        val result = assertParsed(
            pdf(
                "Extracto de cuenta Yape",
                "Usuario: JUAN PEREZ",
                "Nro. de cuenta: 70012345",
                "Mes de extracto de cuenta: Enero 2024",
                "Moneda: Bolivianos",
                "Fecha Hora Descripcion Monto Saldo",
                "15/01/2024 10:30 Yapeo de CARLOS RUIZ +50,00 150,00",
                "16/01/2024 18:05 Pago QR TIENDA -20,50 129,50",
                "17/01/2024 09:00 Recarga -10,00 119,50",
                "18/01/2024 12:00 Retiro -5,00"
            ),
            "YAPE", "JUAN PEREZ", "Enero 2024",
            Triple("15/01/2024", 50.0, INGRESO), Triple("16/01/2024", -20.5, EGRESO),
            Triple("17/01/2024", -10.0, EGRESO), Triple("18/01/2024", -5.0, EGRESO)
        )
        // The first word after the time stays in the description, with or without a balance.
        assertEquals(listOf("Yapeo de CARLOS RUIZ", "Pago QR TIENDA", "Recarga", "Retiro"), result.transactions.map { it.description })
        assertEquals("70012345", result.accountNumber)
        assertEquals(129.5, result.transactions[1].balance!!, 0.001)
        assertTrue(result.isFormatVerified)
    }

    @Test
    fun bnbStatement() {
        val result = assertParsed(
            pdf(
                "BANCO NACIONAL DE BOLIVIA S.A.",
                "Número de cuenta: 1234567890",
                "JUAN PEREZ Tipo: CAJA DE AHORRO",
                "Del 01/01/2024 al 31/01/2024",
                "Depósitos",
                "Fecha Hora Descripción Referencia Comprobante Créditos",
                "05/01/2024 10:15 TRANSFERENCIA DE CARLOS 123456789 AB12CD34EF 1,500.00",
                // The deposits total closes the section, so the footer after it is not read.
                "Total depósitos 1,500.00",
                "Gracias por su preferencia",
                "Retiros",
                "10/01/2024 08:00 PAGO QR TIENDA 250.00",
                "Total retiros 250.00"
            ),
            "BNB", "JUAN PEREZ", "Del 01/01/2024 al 31/01/2024",
            Triple("05/01/2024 10:15", 1500.0, INGRESO), Triple("10/01/2024 08:00", 250.0, EGRESO)
        )
        val transfer = result.transactions[0]
        assertEquals(listOf("TRANSFERENCIA DE CARLOS", "123456789", "AB12CD34EF"),
            listOf(transfer.description, transfer.reference, transfer.comprobante))
        assertEquals("1234567890", result.accountNumber)
    }

    @Test
    fun bmscStatement() {
        val result = assertParsed(
            pdf(
                "BANCO MERCANTIL SANTA CRUZ",
                "Extracto de Cuenta por Mes",
                "Nro. Cuenta: 4012-345678",
                "Cliente: MARIA GOMEZ Moneda: Bolivianos",
                "Periodo: 01/02/2024 al 29/02/2024",
                "Fecha Hora Descripción Monto Saldo",
                "03/02/2024 09:12 ABONO SUELDO EMPRESA 4,500.00 5,000.00",
                "05/02/2024 14:20 PAGO TARJETA -1,200.00 3,800.00"
            ),
            "BMSC", "MARIA GOMEZ", "01/02/2024 al 29/02/2024",
            Triple("03/02/2024 09:12", 4500.0, INGRESO), Triple("05/02/2024 14:20", -1200.0, EGRESO)
        )
        assertEquals("4012-345678", result.accountNumber)
        assertEquals("Bolivianos", result.currency)
    }

    @Test
    fun bcpStatement() {
        val result = assertParsed(
            pdf(
                "BANCO DE CRÉDITO DE BOLIVIA",
                "Cuenta: 2011234567890",
                "15/03/2024 DEPOSITO EN EFECTIVO 2,000.00 2,500.00",
                "18/03/2024 PAGO SERVICIOS -300.00 2,200.00"
            ),
            "BCP", null, null,
            Triple("15/03/2024", 2000.0, INGRESO), Triple("18/03/2024", -300.0, EGRESO)
        )
        assertEquals("2011234567890", result.accountNumber)
        assertEquals(2200.0, result.transactions[1].balance!!, 0.001)
    }

    @Test
    fun unionStatement() {
        val result = assertParsed(
            pdf(
                "BANCO UNIÓN S.A.",
                "EXTRACTO DE MOVIMIENTOS",
                "02/04/2024 N/C TRANSFERENCIA RECIBIDA 1234567 800.00",
                "1,800.00",
                "03/04/2024 PAGO QR COMERCIO 7654321 150.00",
                "1,650.00"
            ),
            "Banco Unión", null, null,
            Triple("02/04/2024", 800.0, INGRESO), Triple("03/04/2024", 150.0, EGRESO)
        )
        assertEquals(listOf(1800.0, 1650.0), result.transactions.map { it.balance })
    }

    @Test
    fun altokeStatement() {
        val result = assertParsed(
            pdf(
                "ALTOKE - BANCOSOL",
                "Cliente: ANA TORREZ",
                "Número de cuenta: 117-2-1-12345-6",
                "Producto: Altoke",
                "Moneda: (Bolivianos)",
                "Fecha consulta: 18/02/2026",
                "29/12/2025",
                "16:47",
                "BCP IDV",
                "TRANSACCION EN CUENTAS DE TIPO BANCARIO",
                "Bs.-200,00",
                "30/12/2025",
                "09:05",
                "QR COBRO TIENDA",
                "Bs. 1.250,00"
            ),
            "Altoke", "ANA TORREZ", "18/02/2026",
            Triple("29/12/2025 16:47", -200.0, EGRESO), Triple("30/12/2025 09:05", 1250.0, INGRESO)
        )
        assertEquals("BCP IDV TRANSACCION EN CUENTAS DE TIPO BANCARIO", result.transactions[0].description)
        assertEquals("Bolivianos", result.currency)
    }

    @Test
    fun otherBanksGoThroughTheGenericParserAndUnreadableFilesGiveNull() {
        val result = assertParsed(
            pdf(
                "COOPERATIVA JESUS NAZARENO",
                "Estado de movimientos",
                "20/05/2024 DEPOSITO VENTANILLA 1.500,00",
                "22/05/2024 RETIRO CAJERO 200,00"
            ),
            null, null, null,
            Triple("20/05/2024", 1500.0, INGRESO), Triple("22/05/2024", 200.0, EGRESO)
        )
        assertFalse(result.isFormatVerified)

        val notPdf = File.createTempFile("roto", ".pdf", context.cacheDir).apply { writeText("no es un pdf") }
        assertNull(parser.parsePdfStatement(Uri.fromFile(notPdf)))
    }
}
