/*
 * Notification listener that turns each posted notification, and on request each active one, into
 * a CapturedNotification. These are held in a process-wide list guarded by a lock. Capture reads
 * the title and the big or plain text, resolves the app label and extracts an amount with
 * SmsParser. It marks the notification a transaction only when an amount exists, the text reads as
 * financial and it is not a balance notice. A receiver registered for the service's lifetime
 * performs the rescan and answers with the download service's SCAN_COMPLETE broadcast.
 */
package com.drabevel.collector.service

import android.app.Notification
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.util.Log
import androidx.core.content.ContextCompat
import com.drabevel.collector.data.models.CapturedNotification
import com.drabevel.collector.data.models.TransactionType
import com.drabevel.collector.util.SmsParser

/**
 * Captura las notificaciones publicadas (apps de bancos y billeteras) y responde a
 * SCAN_NOTIFICATIONS leyendo las notificaciones activas.
 */
class NotificationCaptureService : NotificationListenerService() {

    companion object {
        const val ACTION_SCAN_NOTIFICATIONS = "com.drabevel.collector.action.SCAN_NOTIFICATIONS"

        private val capturedNotifications = mutableListOf<CapturedNotification>()

        fun getCapturedNotifications(): List<CapturedNotification> = synchronized(capturedNotifications) {
            capturedNotifications.toList()
        }
    }

    private val scanReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // A SecurityException while reading the active notifications is logged. The
                // completion broadcast below goes out either way.
                activeNotifications?.forEach { capture(it) }
            } catch (e: SecurityException) {
                Log.e("NotificationCaptureService", "Sin acceso a las notificaciones", e)
            }
            sendBroadcast(Intent(DownloadObserverService.ACTION_SCAN_COMPLETE).setPackage(packageName))
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The receiver is not exported, so only broadcasts from inside the app trigger a rescan.
        // Registering it here pairs with unregistering it in onDestroy.
        ContextCompat.registerReceiver(
            this, scanReceiver, IntentFilter(ACTION_SCAN_NOTIFICATIONS), ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onDestroy() {
        unregisterReceiver(scanReceiver)
        super.onDestroy()
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        capture(sbn)
    }

    private fun capture(sbn: StatusBarNotification) {
        val extras = sbn.notification.extras
        val title = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString().orEmpty()
        // Big text is preferred over plain text when the notification carries it.
        val text = (extras.getCharSequence(Notification.EXTRA_BIG_TEXT) ?: extras.getCharSequence(Notification.EXTRA_TEXT))
            ?.toString().orEmpty()
        // Notifications with neither a title nor text are dropped.
        if (title.isBlank() && text.isBlank()) return

        // If the label cannot be resolved, for example when the package is not found, the package
        // name is used instead.
        val appName = try {
            packageManager.getApplicationLabel(packageManager.getApplicationInfo(sbn.packageName, 0)).toString()
        } catch (e: Exception) {
            sbn.packageName
        }
        // Title and text are parsed together, and the app label takes the place of the SMS sender
        // in the financial check.
        val body = "$title $text"
        val amount = SmsParser.extractAmount(body)
        val notification = CapturedNotification(
            packageName = sbn.packageName,
            appName = appName,
            title = title,
            text = text,
            timestamp = sbn.postTime,
            extractedAmount = amount,
            // A balance notice names an amount but moves no money.
            isTransaction = amount != null && SmsParser.isFinancialSms(appName, body) &&
                SmsParser.detectTransactionType(body) != TransactionType.SALDO,
        )
        synchronized(capturedNotifications) {
            // The same notification is read again when the active ones are rescanned.
            if (capturedNotifications.none { it.packageName == notification.packageName && it.timestamp == notification.timestamp && it.text == text }) {
                // Ids are 1-based positions in insertion order. The duplicate key is package, post
                // time and text.
                capturedNotifications.add(notification.copy(id = capturedNotifications.size + 1L))
            }
        }
    }
}
