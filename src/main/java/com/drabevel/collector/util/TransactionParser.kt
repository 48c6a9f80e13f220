package com.drabevel.collector.util

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

object TransactionParser {

    data class ParsedTransaction(
        val date: Date?,
        val dateString: String,
        val type: TransactionType,
        val amount: Double,
        val description: String
    )

    enum class TransactionType {
        DEBIT, CREDIT, UNKNOWN
    }

    fun parse(text: String, extractedAmount: Double?): ParsedTransaction {
        val (date, dateStr) = extractDate(text)
        val type = determineType(text, extractedAmount)
        
        return ParsedTransaction(
            date = date,
            dateString = dateStr,
            type = type,
            amount = extractedAmount ?: 0.0,
            description = text
        )
    }

    private fun extractDate(text: String): Pair<Date?, String> {
        // Patterns
        // "30 ENE 2026"
        // "DD/MM" or "DD-MM"
        // "HH:mm"
        
        // 1. Try "DD MMM YYYY" (e.g. 30 ENE 2026) on the upper-cased text
        val upperText = text.uppercase(Locale.ROOT)
        val monthNameDatePattern = "\\b\\d{1,2}\\s+(?:ENE|FEB|MAR|ABR|MAY|JUN|JUL|AGO|SEP|OCT|NOV|DIC)\\s+\\d{4}\\b".toRegex()
        var match = monthNameDatePattern.find(upperText)
        if (match != null) {
            // The date is the matched day, month and year, at midnight
            val (day, month, year) = match.value.split("\\s+".toRegex())
            val months = listOf("ENE", "FEB", "MAR", "ABR", "MAY", "JUN", "JUL", "AGO", "SEP", "OCT", "NOV", "DIC")
            return Pair(GregorianCalendar(year.toInt(), months.indexOf(month), day.toInt()).time, match.value)
        }
        
        // 2. Try "DD/MM" or "DD/MM/YY"
        val numericDatePattern = "\\b\\d{1,2}[/-]\\d{1,2}(?:[/-]\\d{2,4})?\\b".toRegex()
        // Patterns are tried in order over the whole text, so a date anywhere beats a time that
        // appears earlier.
        match = numericDatePattern.find(text)
        if (match != null) {
             // Without a year the current one is taken; a two-digit year is in the 2000s.
             val parts = match.value.split('/', '-').map { it.toInt() }
             val year = parts.getOrNull(2)?.let { if (it < 100) it + 2000 else it } ?: Calendar.getInstance().get(Calendar.YEAR)
             return Pair(GregorianCalendar(year, parts[1] - 1, parts[0]).time, match.value)
        }

        // 3. Time "\d{1,2}:\d{2}"
        val timePattern = "\\b\\d{1,2}:\\d{2}\\b".toRegex()
        match = timePattern.find(text)
        if (match != null) {
             // A time alone gives the current date and time
             return Pair(Date(), match.value)
        }
        
        // With no match, date is null and dateString holds this fixed label.
        return Pair(null, "Sin Fecha")
    }

    private fun determineType(text: String, amount: Double?): TransactionType {
        val lowerText = text.lowercase(Locale.ROOT)
        // A negative amount decides DEBIT before any keyword is checked. Zero, positive or null
        // amounts fall through to the text checks.
        if (amount != null && amount < 0) return TransactionType.DEBIT
        
        // Keywords
        // A minus sign only before the currency, so a dash separating a reference leaves the type
        // to the keywords below.
        if (text.contains("-Bs") || text.contains("- Bs")) return TransactionType.DEBIT
        // Debit keywords are tested before credit ones, so text holding both "pago" and "abono" is
        // DEBIT. Matching is literal, so accented spellings such as "débito" don't match.
        if (lowerText.contains("debito") || lowerText.contains("retiro") || lowerText.contains("pago") || lowerText.contains("transferencia a")) return TransactionType.DEBIT
        if (lowerText.contains("abono") || lowerText.contains("deposito") || lowerText.contains("recibida")) return TransactionType.CREDIT
        
        return TransactionType.UNKNOWN
    }
}
