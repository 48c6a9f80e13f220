package com.drabevel.collector.data.collectors

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.ContactsContract
import androidx.test.core.app.ApplicationProvider
import com.drabevel.collector.data.models.TransactionType.EGRESO
import com.drabevel.collector.data.models.TransactionType.INGRESO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A provider over one SQLite table "t", so selections and sort orders apply as on a device. */
class TableProvider : ContentProvider() {
    val db: SQLiteDatabase = SQLiteDatabase.create(null)
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
        db.query("t", projection, selection, args, null, null, sort)
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class CollectorsTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val day = 86_400_000L

    private fun table(authority: String, columns: String, vararg rows: Array<Any?>) =
        Robolectric.setupContentProvider(TableProvider::class.java, authority).db.apply {
            execSQL("CREATE TABLE t($columns)")
            rows.forEach { execSQL("INSERT INTO t VALUES (${it.joinToString { "?" }})", it) }
        }

    @Test
    fun smsCollectorKeepsRecentFinancialMessagesClassified() {
        val now = System.currentTimeMillis()
        table(
            "sms", "_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER",
            arrayOf(1, "BNB", "Recibiste un abono de Bs. 1,250.50 en tu cuenta", now - 2 * day),
            arrayOf(2, "TIGO", "Pago realizado por Bs 80 con Tigo Money", now - day),
            arrayOf(3, "BNB", "Disfruta la oferta: compra tu seguro con Bs 10", now - day),
            arrayOf(4, "BCP", "Abono recibido de Bs 500", now - 40 * day),
            arrayOf(5, "70012345", "Hola, nos vemos mañana", now - day)
        )
        val sms = SmsCollector(app).getSmsFromLastDays(30)
        assertEquals(
            listOf(listOf(2L, EGRESO, 80.0, "Tigo Money"), listOf(1L, INGRESO, 1250.5, "Banco Nacional de Bolivia")),
            sms.map { listOf(it.id, it.type, it.amount, it.bank) }
        )
    }

    @Test
    fun contactsStatsCountFullNames() {
        table(
            ContactsContract.AUTHORITY, "display_name TEXT",
            arrayOf("Juan Pérez"), arrayOf("María José López"), arrayOf("Mamá"), arrayOf("Taxi 24h"), arrayOf(null)
        )
        assertEquals(ContactsStatsCollector.ContactsStats(5, 2), ContactsStatsCollector(app).collectContactsStats())
    }

    @Test
    fun deviceAgeFromOldestUserAppAndFinancialAppsAge() {
        val now = System.currentTimeMillis()
        val pm = shadowOf(app.packageManager)
        fun install(name: String, daysAgo: Long, flags: Int = 0) = pm.installPackage(PackageInfo().apply {
            packageName = name
            firstInstallTime = now - daysAgo * day
            applicationInfo = ApplicationInfo().apply { packageName = name; this.flags = flags }
        })
        install("com.bcp.bo.wallet", 400)
        install("com.example.notas", 900)
        install("com.android.sistema", 3000, ApplicationInfo.FLAG_SYSTEM)

        val info = DeviceAgeCollector(app).collectDeviceAgeInfo()
        assertEquals(900L, info.estimatedFirstUseDays)
        assertEquals(listOf(DeviceAgeCollector.AppAgeInfo("com.bcp.bo.wallet", "Yape", 400)), info.financialAppsAge)
    }

    @Test
    fun bluetoothNameGivesThePersonAndMatchesTheDeclaredName() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true)
        val collector = BluetoothNameCollector(app)
        assertFalse(collector.collectBluetoothInfo().hasPermission)

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        app.getSystemService(BluetoothManager::class.java)!!.adapter.apply {
            shadowOf(this).setEnabled(true)
            name = "Celular de Juan Pérez"
        }
        val info = collector.collectBluetoothInfo()
        assertEquals("Juan Pérez", info.extractedPersonName)
        assertTrue(info.isEnabled)
        assertTrue(collector.matchesName("Juan Carlos Perez"))
        assertFalse(collector.matchesName("Maria Lopez"))
        assertEquals(
            mapOf(
                "bluetooth_device_name" to "Celular de Juan Pérez", "extracted_person_name" to "Juan Pérez",
                "bluetooth_enabled" to true, "has_bluetooth" to true
            ),
            collector.getSummary()
        )

        app.getSystemService(BluetoothManager::class.java)!!.adapter.name = "Galaxy A54"
        assertNull(collector.collectBluetoothInfo().extractedPersonName)
        assertFalse(collector.matchesName("Juan Perez"))
    }
}
