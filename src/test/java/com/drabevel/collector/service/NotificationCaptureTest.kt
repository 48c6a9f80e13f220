package com.drabevel.collector.service

import android.app.Application
import android.app.Notification
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.drabevel.collector.data.models.TransactionType
import com.drabevel.collector.ui.screens.statements.StatementsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 7, 12 and 17: captured notifications, the rescan answer and the statements report. */
@RunWith(RobolectricTestRunner::class)
class NotificationCaptureTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val service = Robolectric.buildService(NotificationCaptureService::class.java).create().get()

    private fun notification(title: String, text: String) =
        Notification.Builder(app, "banco").setContentTitle(title).setContentText(text).build()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun postedBankNotificationIsCapturedAndReportedAsTransaction() {
        val listener = shadowOf(service)
        listener.addActiveNotification("com.bnb.movil", 7, notification("BNB", "Recibiste Bs 250.00 de JUAN PEREZ"))
        listener.addActiveNotification("com.chat.app", 8, notification("Ana", "Nos vemos a las 8"))
        service.activeNotifications.forEach { service.onNotificationPosted(it) }

        val captured = NotificationCaptureService.getCapturedNotifications()
        val bank = captured.single { it.packageName == "com.bnb.movil" }
        assertEquals(250.0, bank.extractedAmount!!, 0.001)
        assertTrue(bank.isTransaction)
        assertFalse(captured.single { it.packageName == "com.chat.app" }.isTransaction)

        val viewModel = StatementsViewModel(app)
        waitFor { viewModel.report.value.statements.any { it.bankName == bank.appName } }
        val statements = viewModel.report.value.statements
        val tx = statements.single { it.bankName == bank.appName }.transactions.single()
        assertEquals(250.0, tx.amount, 0.001)
        assertEquals(TransactionType.INGRESO, tx.type)
        assertTrue(statements.none { it.bankName.contains("chat") })
        assertFalse(viewModel.isLoading.value)
    }

    @Test
    fun scanNotificationsIsAnsweredWithScanComplete() {
        shadowOf(service).addActiveNotification("com.tigo.money", 3, notification("Tigo Money", "Pagaste Bs 40.00 en Tienda Central"))
        var completed = false
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { completed = true }
        }, IntentFilter(DownloadObserverService.ACTION_SCAN_COMPLETE), Context.RECEIVER_NOT_EXPORTED)

        app.sendBroadcast(Intent("com.drabevel.collector.action.SCAN_NOTIFICATIONS").setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(completed)
        val tigo = NotificationCaptureService.getCapturedNotifications().single { it.packageName == "com.tigo.money" }
        assertEquals(40.0, tigo.extractedAmount!!, 0.001)
    }
}
