package com.drabevel.collector.ui.navigation

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.drabevel.collector.MainActivity
import com.drabevel.collector.data.database.ScoringDatabase
import com.drabevel.collector.data.models.BankStatement
import com.drabevel.collector.data.models.ParsedTransaction
import com.drabevel.collector.data.models.StatementSourceType
import com.drabevel.collector.data.models.TransactionType.EGRESO
import com.drabevel.collector.data.models.TransactionType.INGRESO
import com.drabevel.collector.data.repository.ScoringRepository
import com.drabevel.collector.service.DownloadObserverService
import com.drabevel.collector.writeStatementPdf
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 4, 5 and 7–10: Home and the credit flow, from MainActivity with the permissions granted. */
@RunWith(RobolectricTestRunner::class)
class CreditFlowTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val db get() = ScoringDatabase.getDatabase(app)

    /** Documents picked in the system picker: a name and a last-modified time per file. */
    class Docs : ContentProvider() {
        companion object { val files = mutableMapOf<String, Pair<File, Long>>() }
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, "last_modified")).apply {
                val (file, modified) = files.getValue(uri.path!!.drop(1))
                addRow(arrayOf<Any>(file.name, modified))
            }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(files.getValue(uri.path!!.drop(1)).first, ParcelFileDescriptor.MODE_READ_ONLY)
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun getType(uri: Uri) = "application/pdf"
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @get:Rule(order = 0)
    val granted = object : ExternalResource() {
        override fun before() {
            shadowOf(app).grantPermissions(
                Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS
            )
            runBlocking {
                db.bankStatementDao().deleteAllStatements()
                db.creditScoreDao().deleteAllScores()
                db.fraudAlertDao().deleteAllAlerts()
                db.analysisSessionDao().deleteAllSessions()
            }
            Robolectric.setupContentProvider(Docs::class.java, "collector.test.docs")
            // Statements found in Downloads stay in the service for the life of the process.
            (DownloadObserverService::class.java.getDeclaredField("processedStatements")
                .apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun text(value: String): SemanticsNodeInteraction {
        compose.waitUntil(15_000) { compose.onAllNodesWithText(value, substring = true).fetchSemanticsNodes().isNotEmpty() }
        return compose.onAllNodesWithText(value, substring = true).onFirst()
    }

    private fun button(value: String) = compose.onNode(hasText(value, substring = true) and hasClickAction())

    /** Brings a row of the screen's lazy list into view. */
    private fun scrollTo(value: String) =
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(value, substring = true))

    private fun home() {
        button("Permisos").performClick()
        text("Scoring Collector")
    }

    private fun open(entry: String) {
        scrollTo(entry)
        compose.onNodeWithText(entry).performClick()
        compose.waitForIdle()
    }

    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    private fun bnbPdf(name: String, month: String, ageMinutes: Long) = pdf(
        name, ageMinutes,
        "BANCO NACIONAL DE BOLIVIA S.A.", "Número de cuenta: 1234567890",
        "JUAN PEREZ Tipo: CAJA DE AHORRO", "Del 01/$month/2024 al 28/$month/2024", "Depósitos",
        "Fecha Hora Descripción Referencia Comprobante Créditos",
        "05/$month/2024 10:15 TRANSFERENCIA DE CARLOS 123456789 AB12CD34EF 1,500.00",
        "Retiros", "10/$month/2024 08:00 PAGO QR TIENDA 250.00", "Total retiros 250.00"
    )

    private fun pdf(name: String, ageMinutes: Long, vararg lines: String): Uri {
        val file = writeStatementPdf(app, File(app.cacheDir, name).apply { parentFile!!.mkdirs() }, *lines)
        Docs.files[name] = file to System.currentTimeMillis() - ageMinutes * 60_000
        return Uri.parse("content://collector.test.docs/$name")
    }

    /** Answers the document picker that "CARGAR EXTRACTOS PDF" opened. */
    private fun pick(uris: List<Uri>) {
        scrollTo("CARGAR EXTRACTOS PDF")
        button("CARGAR EXTRACTOS PDF").performClick()
        val request = shadowOf(compose.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        val clip = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        shadowOf(compose.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
    }

    private fun tx(date: String, description: String, amount: Double, income: Boolean) =
        ParsedTransaction(date, description, amount, if (income) INGRESO else EGRESO)

    private fun store(vararg statements: Pair<String, List<ParsedTransaction>>) = runBlocking {
        ScoringRepository(db).saveStatements(statements.mapIndexed { i, (bank, txs) ->
            BankStatement(
                id = "s$i", sourceType = StatementSourceType.PDF_SIMPLE, bankName = bank, accountNumber = null,
                filePath = "/descargas/s$i.pdf", fileName = "s$i.pdf", fileHash = "h$i", contentHash = "c$i",
                downloadTimestamp = System.currentTimeMillis(), creationDate = i.toLong(), modificationDate = null,
                transactions = txs
            )
        })
    }

    @Test
    fun homeReachesEveryScreenWithoutArguments() {
        home()
        mapOf(
            "Extractos Bancarios" to "CARGAR EXTRACTOS PDF",
            "Registros de Extractos" to "No hay extractos bancarios cargados",
            "Score Crediticio" to "No hay extractos validados",
            "Formulario del Asesor" to "GENERAR REPORTE DE EVALUACIÓN",
            "Transacciones SMS" to "No hay transacciones SMS",
            "Notificaciones" to "No hay notificaciones capturadas",
            "Apps Financieras" to "Score de bancarización",
            "Dispositivo" to "Info del Dispositivo",
            "Análisis" to "No hay extractos guardados",
            "Historial" to "No hay scores guardados",
            "Reporte de Extractos" to "No hay extractos registrados",
            "Ubicación" to "No hay ubicación disponible",
            "Permisos" to "Estadísticas de uso (opcional)",
            "Acceso de Uso" to "Aceptar 5 puntos y continuar"
        ).forEach { (entry, shown) ->
            open(entry)
            text(shown)
            back()
            text("Scoring Collector")
        }
    }

    @Test
    fun pickedPdfsBecomeABankGroupWithLevelAndAlertsAndCanBeRemovedOrCleared() {
        home()
        open("Extractos Bancarios")
        text("No hay extractos de Yape")
        val months = listOf("01", "02", "03").map { bnbPdf("bnb_$it.pdf", it, ageMinutes = 10) }
        // The same file picked twice is kept once.
        pick(months + months[0])
        text("Nivel crediticio: BRONZE")
        text("✓ Completo: 3 meses consecutivos")
        text("Meses: 2024-01, 2024-02, 2024-03")
        text("Titular: JUAN PEREZ")
        text("PDF descargado hace 10 minutos: bnb_01.pdf")
        assertEquals(3, runBlocking { db.bankStatementDao().getStatementCount() })
        // The alerts are stored from the main thread as validation changes.
        compose.waitUntil(5_000) {
            shadowOf(Looper.getMainLooper()).idle()
            runBlocking { db.fraudAlertDao().getUnresolvedAlertCount() } >= 3
        }

        scrollTo("transacciones · confianza")
        compose.onAllNodesWithContentDescription("Eliminar extracto")[0].performClick()
        text("Incompleto: se requieren 3 meses consecutivos")
        compose.waitUntil(5_000) { runBlocking { db.bankStatementDao().getStatementCount() } == 2 }
        compose.onNodeWithContentDescription("Eliminar todos").performClick()
        text("No hay extractos de Yape")
        compose.onNodeWithText("Nivel crediticio", substring = true).assertDoesNotExist()
        compose.waitUntil(5_000) { runBlocking { db.bankStatementDao().getStatementCount() } == 0 }

        pick(listOf(bnbPdf("viejo.pdf", "04", ageMinutes = 31)))
        text("El archivo 'viejo.pdf' fue modificado hace 31 minutos")
        compose.onNodeWithContentDescription("Cerrar").performClick()
        compose.onNodeWithText("fue modificado", substring = true).assertDoesNotExist()
        text("No hay extractos de Yape")

        pick(listOf(pdf("vacio.pdf", 1, "BANCO NACIONAL DE BOLIVIA S.A.", "Sin movimientos en el periodo")))
        text("El archivo 'vacio.pdf' no contiene transacciones válidas")
        val broken = File(app.cacheDir, "roto.pdf").apply { writeText("no es un PDF") }
        Docs.files["roto.pdf"] = broken to System.currentTimeMillis()
        pick(listOf(Uri.parse("content://collector.test.docs/roto.pdf")))
        text("No se pudo leer el archivo 'roto.pdf'")
        assertEquals(0, runBlocking { db.bankStatementDao().getStatementCount() })

        // Two files picked under one name each keep a copy of their own.
        pick(listOf(bnbPdf("mayo/extracto.pdf", "05", ageMinutes = 1), bnbPdf("junio/extracto.pdf", "06", ageMinutes = 1)))
        compose.waitUntil(5_000) { runBlocking { db.bankStatementDao().getStatementCount() } == 2 }
        val copies = runBlocking { db.bankStatementDao().getAllStatements().first() }.map { File(it.filePath).readBytes().toList() }
        assertEquals(2, copies.toSet().size)
    }

    @Test
    fun registrosFilterSearchTotalsExportAndScore() {
        val records = arrayOf(
            "BNB" to listOf(tx("05/03/2024", "Transferencia recibida", 1000.0, true), tx("10/03/2024", "Pago servicio luz", 200.0, false)),
            "BCP" to listOf(tx("02/04/2024", "Compra tienda", 300.0, false), tx("15/04/2024", "Deposito", 500.0, true))
        )
        store(*records)
        home()
        open("Registros de Extractos")
        text("Bs. 1.500,00")
        text("Bs. 500,00")

        button("BCP").performClick()
        text("Bs. 300,00")
        compose.onNodeWithText("Transferencia recibida").assertDoesNotExist()
        button("Todos").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("luz")
        text("Bs. 0,00")
        compose.onNodeWithText("Compra tienda").assertDoesNotExist()

        compose.onNodeWithContentDescription("Exportar").performClick()
        text("Registros filtrados (.json)").performClick()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/json", send.type)
        @Suppress("DEPRECATION") val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.drabevel.collector.provider", uri.authority)
        val json = File(app.cacheDir, uri.lastPathSegment!!).readText()
        assertTrue(json.contains("Pago servicio luz"))
        assertFalse(json.contains("Compra tienda"))

        // Extractos not opened yet: its stored statements are read one by one, and one tap stores one
        // score from all of them.
        store(*records, *Array(13) { "BMSC" to List(20) { d -> tx("%02d/05/2024".format(d + 1), "Abono", 100.0 + d, true) } })
        button("Calcular Score Crediticio").performClick()
        text("Monto Recomendado")
        compose.waitForIdle()
        assertEquals(1, runBlocking { db.creditScoreDao().getScoreCount() })
        assertEquals(15, runBlocking { db.creditScoreDao().getLatestScore() }!!.statementIds.split(",").size)
    }

    @Test
    fun scoringResultComputesStoresAndShowsTheScoreThenOpensTheAdvisorForm() {
        store(*listOf("01", "02", "03").map { m ->
            // Expenses count by magnitude, whatever their sign.
            "BNB" to listOf(tx("05/$m/2024 10:15", "Sueldo", 3000.0, true), tx("10/$m/2024 08:00", "Pago QR", if (m == "01") -800.0 else 800.0, false))
        }.toTypedArray())
        home()
        open("Extractos Bancarios")
        text("Nivel crediticio: BRONZE")
        scrollTo("Calcular Score Crediticio")
        button("Calcular Score Crediticio").performClick()

        text("/ 700")
        val stored = runBlocking { db.creditScoreDao().getLatestScore() }!!
        assertEquals(700, stored.maxPossible)
        // Monthly figures over the three months.
        assertEquals(3000.0, stored.observedIncome, 0.001)
        assertEquals(800.0, stored.observedExpenses, 0.001)
        assertTrue(stored.score > 0)
        compose.onNodeWithText("REJECTED", substring = true).assertDoesNotExist()
        assertEquals(1, runBlocking { db.analysisSessionDao().getCompletedSessionCount() })
        text("${stored.score}")
        text("Monto Recomendado")
        scrollTo("Detalle del Score")
        scrollTo("Verificación")
        scrollTo("Solicitud Procesada")
        button("Solicitud Procesada").performClick()
        text("GENERAR REPORTE DE EVALUACIÓN")
        // The advisor form sits right above Extractos.
        back()
        text("Extractos Bancarios")
    }

    private fun field(index: Int) = compose.onAllNodes(hasSetTextAction())[index]

    private fun submitForm() = button("GENERAR REPORTE DE EVALUACIÓN").performClick()

    @Test
    fun advisorFormRefusesEmptyIncomeThenOpensSummaryWithItsSixValues() {
        home()
        open("Formulario del Asesor")
        submitForm()
        text("Ingrese un monto mayor a 0")
        field(0).performTextInput("0")
        submitForm()
        compose.onNodeWithText("Resumen de Evaluación").assertDoesNotExist()

        button("Bs 2500").performScrollTo().performClick()
        compose.onNodeWithText("Ingrese un monto mayor a 0").assertDoesNotExist()
        button("Taxista").performScrollTo().performClick()
        text("Ganancia diaria estimada")
        button("3 Dep.").performScrollTo().performClick()
        text("Bs 2,700")
        compose.onNode(hasText("Factura de luz o agua a su nombre", substring = true) and hasClickAction())
            .performScrollTo().performClick()
        text("+50 puntos de estabilidad")
        field(1).performScrollTo().performTextInput("+591 7123-4567")
        button("Préstamo Personal P2P").performScrollTo().performClick()
        text("Marco Legal P2P")
        submitForm()

        text("Resumen de Evaluación")
        listOf("Bs 2500.00", "Sí", "+5917123-4567", "3", "Taxista", "Préstamo Personal P2P").forEach { text(it) }
    }

    @Test
    fun summaryShowsABlankPhoneAsNotDeclaredAndGoesHome() {
        home()
        open("Formulario del Asesor")
        field(0).performTextInput("1500")
        submitForm()
        text("Resumen de Evaluación")
        listOf("Bs 1500.00", "No declarado", "Otro", "Comercio/Servicios").forEach { text(it) }

        button("VOLVER AL INICIO").performClick()
        text("Scoring Collector")
        // The form and the summary left the back stack with the move to Home.
        back()
        assertTrue(compose.activity.isFinishing)
    }
}
