package com.drabevel.collector.ui.screens.statements

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.drabevel.collector.data.database.ScoringDatabase
import com.drabevel.collector.data.models.CapturedNotification
import com.drabevel.collector.data.models.ParsedTransaction
import com.drabevel.collector.data.models.TransactionType
import com.drabevel.collector.data.repository.ScoringRepository
import com.drabevel.collector.service.NotificationCaptureService
import com.drabevel.collector.util.SmsParser
import com.drabevel.collector.util.TransactionParser
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class StatementsViewModel(application: Application) : AndroidViewModel(application) {

    private val _report = MutableStateFlow(StatementsReport())
    val report: StateFlow<StatementsReport> = _report.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    init {
        scanNotificationsAsync(application)
    }

    /**
     * Rebuilds the report from the stored statements and the notifications captured so far.
     */
    fun scanNotificationsAsync(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            _isLoading.value = true
            try {
                val stored = ScoringRepository(ScoringDatabase.getDatabase(context)).getAllStatements().first()
                    .map { StatementReportItem(it.bankName, it.fileName, it.transactions) }
                val fromNotifications = NotificationCaptureService.getCapturedNotifications()
                    .filter { it.isTransaction }
                    .groupBy { it.appName }
                    .map { (appName, notifications) ->
                        StatementReportItem(appName, "Notificaciones", notifications.map { toTransaction(it) })
                    }
                _report.value = StatementsReport(stored + fromNotifications)
            } catch (e: Exception) {
                Log.e("StatementsViewModel", "Error cargando extractos", e)
            } finally {
                _isLoading.value = false
            }
        }
    }

    private fun toTransaction(notification: CapturedNotification): ParsedTransaction {
        val body = "${notification.title} ${notification.text}"
        val parsed = TransactionParser.parse(body, notification.extractedAmount)
        return ParsedTransaction(
            date = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date(notification.timestamp)),
            description = parsed.description,
            amount = parsed.amount,
            type = when (parsed.type) {
                TransactionParser.TransactionType.CREDIT -> TransactionType.INGRESO
                TransactionParser.TransactionType.DEBIT -> TransactionType.EGRESO
                TransactionParser.TransactionType.UNKNOWN -> SmsParser.detectTransactionType(body)
            },
            id = "notif_${notification.packageName}_${notification.timestamp}",
            timestamp = notification.timestamp,
        )
    }
}
