/*
 * Queries inbox SMS received within the last given number of days, newest first. It keeps only
 * those SmsParser judges financial and turns each into an SmsTransaction with the bank, amount and
 * type SmsParser derives from sender and body.
 */
package com.drabevel.collector.data.collectors

import android.content.Context
import android.provider.Telephony
import com.drabevel.collector.data.models.SmsTransaction
import com.drabevel.collector.util.SmsParser

/**
 * Lee los SMS financieros de la bandeja de entrada.
 */
class SmsCollector(private val context: Context) {

    /**
     * SMS financieros recibidos en los últimos [days] días, el más reciente primero.
     */
    fun getSmsFromLastDays(days: Int): List<SmsTransaction> {
        // The 24L makes the arithmetic Long, so large day counts do not overflow Int. For days =
        // 30 the cutoff is now minus 2,592,000,000 ms.
        val since = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000
        val transactions = mutableListOf<SmsTransaction>()
        // The date cutoff and the newest-first order are applied by the provider query itself. A
        // null cursor yields an empty list.
        context.contentResolver.query(
            Telephony.Sms.Inbox.CONTENT_URI,
            arrayOf(Telephony.Sms._ID, Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE),
            "${Telephony.Sms.DATE} >= ?",
            arrayOf(since.toString()),
            "${Telephony.Sms.DATE} DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // Column indices follow the projection order: 0 id, 1 address, 2 body, 3 date. A
                // null sender or body is parsed as an empty string.
                val sender = cursor.getString(1).orEmpty()
                val body = cursor.getString(2).orEmpty()
                if (!SmsParser.isFinancialSms(sender, body)) continue
                transactions.add(
                    SmsTransaction(
                        id = cursor.getLong(0),
                        sender = sender,
                        body = body,
                        date = cursor.getLong(3),
                        bank = SmsParser.identifyBank(sender, body),
                        amount = SmsParser.extractAmount(body),
                        type = SmsParser.detectTransactionType(body)
                    )
                )
            }
        }
        return transactions
    }
}
