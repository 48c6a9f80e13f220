package com.drabevel.collector.ui.screens

import android.Manifest
import android.app.Application
import android.app.Notification
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.sqlite.SQLiteDatabase
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.BatteryManager
import android.os.Environment
import android.provider.Telephony
import android.telephony.TelephonyManager
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.drabevel.collector.MainActivity
import com.drabevel.collector.data.database.ScoringDatabase
import com.drabevel.collector.data.database.entities.CreditScoreEntity
import com.drabevel.collector.data.models.BankStatement
import com.drabevel.collector.data.models.ParsedTransaction
import com.drabevel.collector.data.models.StatementSourceType
import com.drabevel.collector.data.models.TransactionType
import com.drabevel.collector.data.repository.ScoringRepository
import com.drabevel.collector.service.NotificationCaptureService
import com.drabevel.collector.ui.screens.statements.StatementsViewModel
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowSystemClock

/** Jobs 11–18: each screen opened from Home on data put in place, and the screens' empty cases. */
@RunWith(RobolectricTestRunner::class)
class DataScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val db get() = ScoringDatabase.getDatabase(app)
    private val day = 24L * 60 * 60 * 1000
    private lateinit var scenario: ActivityScenario<MainActivity>

    /** The SMS inbox, filtered and sorted by SQLite as the platform provider does. */
    class SmsProvider : ContentProvider() {
        private val sms = SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER)")
        }
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            sms.query("sms", p, s, a, null, null, o)
        override fun insert(uri: Uri, values: ContentValues?): Uri = uri.also { sms.insert("sms", null, values) }
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Before
    fun setUp() {
        clearStores()
        Robolectric.setupContentProvider(SmsProvider::class.java, "sms")
        // The shared view-model factory keeps the first test's Application, and with it that
        // Application's system services.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
    }

    /** The database and the captured notifications (kept by the service) outlive each test. */
    @After
    fun clearStores() {
        runBlocking {
            db.bankStatementDao().deleteAllStatements()
            db.creditScoreDao().deleteAllScores()
        }
        (NotificationCaptureService::class.java.getDeclaredField("capturedNotifications")
            .apply { isAccessible = true }.get(null) as MutableList<*>).clear()
    }

    private fun startHome() {
        shadowOf(app).grantPermissions(
            Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS
        )
        // All-files access is looked up on the primary external volume, which Robolectric leaves out.
        ShadowEnvironment.addExternalDir("emulated")
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNode(hasText("Permisos") and hasClickAction()).performClick()
        compose.onNodeWithText("Scoring Collector").assertExists()
    }

    private fun open(title: String) {
        if (!::scenario.isInitialized) startHome()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(title))
        compose.onNodeWithText(title).performClick()
        compose.waitForIdle()
    }

    private fun text(value: String): SemanticsNodeInteraction {
        compose.waitUntil("\"$value\" shown", 10_000) { compose.onAllNodesWithText(value, substring = true).fetchSemanticsNodes().isNotEmpty() }
        return compose.onAllNodesWithText(value, substring = true).onFirst()
    }

    private fun scrollTo(value: String) = compose.onNode(hasScrollAction()).performScrollToNode(hasText(value, substring = true))

    private fun postNotification(pkg: String, id: Int, title: String, body: String) {
        val service = Robolectric.buildService(NotificationCaptureService::class.java).create().get()
        val notification = Notification.Builder(app, "banco").setContentTitle(title).setContentText(body).build()
        shadowOf(service).addActiveNotification(pkg, id, notification)
        service.activeNotifications.filter { it.id == id }.forEach { service.onNotificationPosted(it) }
    }

    private fun tx(date: String, description: String, amount: Double, type: TransactionType, balance: Double? = null) =
        ParsedTransaction(date, description, amount, type, balance)

    private fun statement(id: String, bank: String, vararg txs: ParsedTransaction) = BankStatement(
        id = id, sourceType = StatementSourceType.PDF_SIMPLE, bankName = bank, accountNumber = null,
        filePath = "/descargas/$id.pdf", fileName = "$id.pdf", fileHash = id, downloadTimestamp = 0L,
        creationDate = null, modificationDate = null, transactions = txs.toList()
    )

    @Test
    fun transactionsShowFinancialSmsOfLast30DaysWithTotalsAndFilters() {
        val now = System.currentTimeMillis()
        listOf(
            Triple("BNB", "BNB: Recibiste Bs. 500.00 de JUAN PEREZ", now - day),
            // A comma as the decimal mark.
            Triple("TIGO", "Pago de Bs. 120,50 en TIENDA CENTRAL", now - 2 * day),
            Triple("BMSC", "Su saldo disponible es Bs. 900.00", now - 3 * day),
            Triple("BCP", "BCP: Se realizo una compra con su tarjeta por Bs. 180.90.", now - 4 * day),
            Triple("BNB", "Recibiste Bs. 999.00 de ANA", now - 40 * day),
            Triple("Ana", "Hola, nos vemos a las 8", now)
        ).forEach { (address, body, date) ->
            app.contentResolver.insert(Telephony.Sms.Inbox.CONTENT_URI, ContentValues().apply {
                put("address", address); put("body", body); put("date", date)
            })
        }
        open("Transacciones SMS")

        text("Ingresos: Bs. 500,00").assertExists()
        // The amount at the end of a sentence leaves the final period out.
        text("Egresos: Bs. 301,40").assertExists()
        listOf("Banco Nacional de Bolivia", "Tigo Money", "Banco Mercantil Santa Cruz").forEach { text(it).assertExists() }
        compose.onNodeWithText("Recibiste Bs. 999.00", substring = true).assertDoesNotExist()
        compose.onNodeWithText("nos vemos", substring = true).assertDoesNotExist()

        val filters = mapOf("Income" to "Banco Nacional de Bolivia", "Expenses" to "Tigo Money", "Balance" to "Banco Mercantil Santa Cruz")
        filters.forEach { (chip, shown) ->
            compose.onNodeWithText(chip).performClick()
            filters.values.forEach { bank ->
                if (bank == shown) text(bank).assertExists() else compose.onNodeWithText(bank).assertDoesNotExist()
            }
        }
        compose.onNodeWithText("Expenses").performClick()
        text("Bs. 180,90").assertExists()
        compose.onNodeWithText("All").performClick()
        filters.values.forEach { text(it).assertExists() }
    }

    @Test
    fun notificationsListCapturedOnesWithTransactionsMarked() {
        postNotification("com.bnb.movil", 1, "BNB", "Recibiste Bs 250.00 de JUAN PEREZ")
        postNotification("com.chat.app", 2, "Ana", "Nos vemos a las 8")
        open("Notificaciones")

        text("Recibiste Bs 250.00 de JUAN PEREZ").assertExists()
        text("Nos vemos a las 8").assertExists()
        text("Transacción · Bs. 250,00").assertExists()
        assertEquals(1, compose.onAllNodesWithText("Transacción", substring = true).fetchSemanticsNodes().size)
    }

    @Test
    fun appsShowKnownFinancialAppsInstalledAndBankerizationScore() {
        listOf("com.bcp.bo.wallet", "bnb.com.bo.bnbmovil", "com.mercadopago.wallet", "com.ubercab.driver").forEach { pkg ->
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg }
            })
        }
        open("Apps Financieras")

        // Bank 15 + wallet 20 + fintech 15; the transport app counts only in the total.
        text("Score de bancarización: 50/100").assertExists()
        text("Instaladas: 4 · Bancos: 1 · Billeteras: 1 · FinTech: 1").assertExists()
        scrollTo("Yape")
        compose.onNode(hasText("Instalada") and hasAnySibling(hasText("Yape"))).assertExists()
        scrollTo("Banco BISA")
        compose.onNode(hasText("No instalada") and hasAnySibling(hasText("Banco BISA"))).assertExists()
    }

    @Test
    fun deviceInfoShowsBuildCarrierSimTierAndState() {
        ShadowBuild.setManufacturer("samsung")
        ShadowBuild.setModel("Galaxy S23")
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        telephony.setNetworkOperatorName("Tigo")
        telephony.setSimState(TelephonyManager.SIM_STATE_READY)
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))
        // 4096-byte blocks: 2 GiB in all, 0.5 GiB free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 524288, 131072, 131072)
        ShadowSystemClock.advanceBy(Duration.ofHours(5))
        open("Dispositivo")

        listOf("samsung", "Galaxy S23", "API 35", "Tigo", "Sí", "Gama alta", "90% (cargando)", "5 h").forEach { text(it).assertExists() }
        text("0.5 GB libres de 2.0 GB").assertExists()
    }

    @Test
    fun analysisSummarisesStoredStatementsByMonthCategoryAndBank() {
        runBlocking {
            ScoringRepository(db).saveStatements(listOf(
                statement("bnb_marzo", "BNB",
                    tx("05/03/2024", "Transferencia recibida", 1000.0, TransactionType.INGRESO),
                    tx("10/03/2024", "Pago servicio luz", 200.0, TransactionType.EGRESO)),
                statement("bcp_abril", "BCP",
                    tx("02/04/2024", "Compra tienda", 300.0, TransactionType.EGRESO, 700.0),
                    tx("15/04/2024", "Deposito", 500.0, TransactionType.INGRESO, 1200.0))
            ))
        }
        open("Análisis")

        text("Ingresos totales")
        listOf("Bs. 1.500,00", "Bs. 500,00", "Bs. 1.000,00").forEach { text(it).assertExists() }
        scrollTo("2024-04")
        text("2024-03 · 2 transacciones · Balance Bs. 800,00").assertExists()
        text("2024-04 · 2 transacciones · Balance Bs. 200,00").assertExists()
        scrollTo("Otros (1)")
        text("Transferencias (1)").assertExists()
        text("Bs. 1.000,00 · 50,0%").assertExists()
        text("Bs. 500,00 · 25,0%").assertExists()
        scrollTo("Saldo promedio")
        text("Comparación de bancos").assertExists()
        text("Bs. 950,00").assertExists()
    }

    @Test
    fun historyListsScoresNewestFirstAndDeletesOne() {
        fun score(value: Int, at: Long) = CreditScoreEntity(
            score = value, maxPossible = 850, level = "SILVER", deviceScore = 0, bankerizationScore = 0,
            behaviorScore = 0, stabilityScore = 0, socialScore = 0, incomeScore = 0, calculatedAt = at,
            statementIds = "a,b,c", positiveFactors = "", riskFactors = "", declaredIncome = 3000.0,
            observedIncome = 2500.0, observedExpenses = 1000.0
        )
        runBlocking {
            db.creditScoreDao().insertScore(score(600, System.currentTimeMillis() - 2 * day))
            db.creditScoreDao().insertScore(score(720, System.currentTimeMillis() - day))
        }
        open("Historial")

        val newer = text("720/850 · SILVER").fetchSemanticsNode().boundsInRoot.top
        val older = text("600/850 · SILVER").fetchSemanticsNode().boundsInRoot.top
        assertTrue(newer < older)
        text("Extractos: 3").assertExists()

        compose.onAllNodesWithContentDescription("Eliminar")[0].performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("720/850", substring = true).fetchSemanticsNodes().isEmpty() }
        text("600/850").assertExists()
        assertEquals(1, runBlocking { db.creditScoreDao().getScoreCount() })
    }

    @Test
    fun statementsReportStoredStatementsAndNotificationTransactions() {
        runBlocking {
            ScoringRepository(db).saveStatement(statement("extracto_bnb", "BNB",
                tx("05/03/2024", "Transferencia recibida", 1000.0, TransactionType.INGRESO),
                tx("10/03/2024", "Pago servicio luz", 200.0, TransactionType.EGRESO)))
        }
        postNotification("com.tigo.money", 3, "Tigo Money", "Pago de Bs 40.00 en Tienda Central")
        // A dash before the reference does not make a deposit an expense.
        postNotification("com.bnb.movil", 4, "BNB", "Abono recibido - Ref 4521 por Bs 75.00")
        open("Reporte de Extractos")

        text("extracto_bnb.pdf · 2 transacciones").assertExists()
        text("Notificaciones · 1 transacciones").assertExists()
        text("Bs. 40,00").assertExists()
        val report = StatementsViewModel(app).report
        compose.waitUntil(10_000) { report.value.statements.size == 3 }
        assertEquals(TransactionType.INGRESO, report.value.statements.last().transactions.single().type)
    }

    @Test
    fun locationsShowLastKnownLocation() {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = -16.5; longitude = -68.15; accuracy = 12f; time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
        open("Ubicación")

        listOf("-16.500000", "-68.150000", "12 m", "gps").forEach { text(it).assertExists() }
    }

    @Test
    fun emptyStatesAndBackToHome() {
        mapOf(
            "Transacciones SMS" to "No hay transacciones SMS de los últimos 30 días",
            "Notificaciones" to "No hay notificaciones capturadas",
            "Apps Financieras" to "Score de bancarización: 0/100",
            "Análisis" to "No hay extractos guardados para analizar",
            "Historial" to "No hay scores guardados",
            "Ubicación" to "No hay ubicación disponible",
            "Reporte de Extractos" to "No hay extractos registrados"
        ).forEach { (title, message) ->
            open(title)
            text(message).assertExists()
            // The statements screen has no back button of its own; the system back pops it.
            if (title == "Reporte de Extractos") scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            else compose.onNodeWithContentDescription("Volver").performClick()
            text("Scoring Collector").assertExists()
        }
    }
}
