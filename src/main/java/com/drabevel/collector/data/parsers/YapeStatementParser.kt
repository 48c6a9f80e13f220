/*
 * Turns the text of a Yape account statement into ParsedTransaction records, and reads single
 * header fields from the same text. parse hands off to parseYapeTransactions, which first folds
 * the lines into one string per movement, each string starting at a date. It then reads each
 * string with a two-amount pattern and falls back to an amount-only pattern. Each amount,
 * including the header's initial balance, becomes a signed Double through parseYapeAmount. The
 * header extractors depend neither on each other nor on parse, and each one scans the whole text
 * for its own label.
 */
package com.drabevel.collector.data.parsers

import com.drabevel.collector.data.models.ParsedTransaction
import com.drabevel.collector.data.models.TransactionType

class YapeStatementParser {

    fun parse(text: String): List<ParsedTransaction> {
        return parseYapeTransactions(text)
    }

    /**
     * Each extractor returns its first match anywhere in the text. Since the dot does not cross
     * newlines, the captured value runs to the end of that line and is then trimmed; null means
     * the label was absent.
     */
    fun extractUser(text: String): String? {
        val regex = Regex("Usuario:\\s*(.+)", RegexOption.IGNORE_CASE)
        val match = regex.find(text)
        return match?.groupValues?.get(1)?.trim()
    }

    fun extractPhoneNumber(text: String): String? {
        // The capture holds only digits, so it stops at the first non-digit after the label.
        val regex = Regex("Nro\\.?\\s*de\\s*cuenta:\\s*(\\d+)", RegexOption.IGNORE_CASE)
        val match = regex.find(text)
        return match?.groupValues?.get(1)?.trim()
    }

    fun extractPeriod(text: String): String? {
        val regex = Regex("Mes\\s*de\\s*extracto(?:\\s*de\\s*cuenta)?:\\s*(.+)", RegexOption.IGNORE_CASE)
        val match = regex.find(text)
        return match?.groupValues?.get(1)?.trim()
    }

    fun extractCurrency(text: String): String? {
        val regex = Regex("Moneda:\\s*(.+)", RegexOption.IGNORE_CASE)
        val match = regex.find(text)
        return match?.groupValues?.get(1)?.trim()
    }

    fun extractCity(text: String): String? {
        val regex = Regex("Ciudad:\\s*(.+)", RegexOption.IGNORE_CASE)
        val match = regex.find(text)
        return match?.groupValues?.get(1)?.trim()
    }

    /**
     * Returns null both when the label is missing and when parseYapeAmount cannot read the number.
     */
    fun extractInitialBalance(text: String): Double? {
        val regex = Regex("Saldo\\s*inicial:\\s*([\\d.,]+)", RegexOption.IGNORE_CASE)
        val match = regex.find(text)
        return match?.groupValues?.get(1)?.let { parseYapeAmount(it) }
    }

    private fun parseYapeTransactions(text: String): List<ParsedTransaction> {
        val transactions = mutableListOf<ParsedTransaction>()

        // Lines are trimmed and blank ones dropped before grouping, so the header checks and the
        // date test see clean text.
        val lines = text.split("\n")
            .map { it.trim() }
            .filter { it.isNotBlank() }

        val rawTransactions = mutableListOf<String>()
        val datePrefixRegex = Regex("^\\s*(\\d{2}[/-]\\d{2}[/-]\\d{4})")
        
        var currentTx: StringBuilder? = null

        for (line in lines) {
            // Skip headers/footers
            if (line.contains("Extracto de cuenta", ignoreCase = true) ||
                line.contains("Usuario:", ignoreCase = true) ||
                line.contains("Ciudad:", ignoreCase = true) ||
                line.contains("Nro. de cuenta", ignoreCase = true) ||
                line.contains("Titular:", ignoreCase = true) ||
                line.contains("Cuenta Asociada:", ignoreCase = true) ||
                (line.contains("Fecha", ignoreCase = true) && line.contains("Monto", ignoreCase = true))
            ) continue

            // A leading date, split by slashes or dashes, opens a new record and flushes the
            // previous one. Lines seen before the first date have no record to join and are
            // discarded.
            if (datePrefixRegex.containsMatchIn(line)) {
                if (currentTx != null) {
                    rawTransactions.add(currentTx.toString().trim())
                }
                currentTx = StringBuilder(line.trim())
            } else {
                if (currentTx != null) {
                    // Append continuation line
                    currentTx.append(" ").append(line.trim())
                }
            }
        }
        
        // Flushes the last record, since no later date line closes it.
        if (currentTx != null) {
            rawTransactions.add(currentTx.toString().trim())
        }

        // Regex for Yape.
        // dd/mm/yyyy HH:mm description +amount Bs amount Bs
        // Also handles "|" separators. The optional word after the time is lazy in both
        // patterns, so the description keeps its first word and a minus sign stays on the amount.
        val amountAndBalancePattern = Regex(
            "^\\s*(\\d{2}[/-]\\d{2}[/-]\\d{4})(?:\\s*\\|\\s*)?(?:\\s*\\d{2}:\\d{2}(?::\\d{2})?)?(?:\\s*\\w+)??\\s*(.+?)\\s*(?:\\|\\s*)?([+-]?\\s*(?:Bs\\.?|S/\\.?|BOB)?\\s*\\d+(?:[.,]\\d{3})*[.,]\\d{2})\\s*(?:\\|\\s*)?(?:Bs\\.?|S/\\.?|BOB)?\\s*(\\d+(?:[.,]\\d{3})*[.,]\\d{2})(.*)$",
            RegexOption.IGNORE_CASE
        )

        // dd/mm/yyyy HH:mm description + amount Bs
        val amountOnlyPattern = Regex(
            "^\\s*(\\d{2}[/-]\\d{2}[/-]\\d{4})(?:\\s*\\|\\s*)?(?:\\s*\\d{2}:\\d{2}(?::\\d{2})?)?(?:\\s*\\w+)??\\s*(.+?)\\s*(?:\\|\\s*)?([+-]?\\s*(?:Bs\\.?|S/\\.?|BOB)?\\s*\\d+(?:[.,]\\d{3})*[.,]\\d{2})(?:\\s*(?:Bs\\.?|S/\\.?|BOB))?\\s*(?:\\|\\s*)?$",
            RegexOption.IGNORE_CASE
        )

        for (line in rawTransactions) {
            // amountAndBalancePattern is tried first. amountOnlyPattern's lazy description could also
            // match a two-amount row, swallowing the movement into the description.
            var match = amountAndBalancePattern.find(line)
            if (match != null) {
                // Dash dates are normalized, so 05-03-2024 becomes 05/03/2024.
                val date = match.groupValues[1].replace("-", "/")
                // Group 5 is any text after the balance; appending it keeps wrapped continuation
                // text in the description.
                val rawDesc = "${match.groupValues[2]} ${match.groupValues[5]}".trim()
                val description = rawDesc.replace("\\s+".toRegex(), " ").replace("|", "").trim()
                val amountStr = match.groupValues[3]
                // For example, "05/03/2024 14:22 Pago tienda -25,00 Bs 130,50" gives description
                // "Pago tienda", amount -25.0 and balance 130.5, hence EGRESO.
                val balanceStr = match.groupValues[4]

                val amount = parseYapeAmount(amountStr)
                val balance = parseYapeAmount(balanceStr)

                // A row whose amount can't be read is dropped, and the continue below keeps it
                // from reaching the amount-only pattern. An amount of exactly zero counts as
                // EGRESO, because only amounts above zero are income.
                if (amount != null) {
                    transactions.add(
                        ParsedTransaction(
                            date = date,
                            description = description,
                            amount = amount,
                            type = if (amount > 0) TransactionType.INGRESO else TransactionType.EGRESO,
                            balance = balance
                        )
                    )
                }
                continue
            }

            // Rows with a single amount get no balance. Rows that match neither pattern are left
            // out without notice.
            match = amountOnlyPattern.find(line)
            if (match != null) {
                val date = match.groupValues[1].replace("-", "/")
                val description = match.groupValues[2].trim().replace("|", "").trim()
                val amountStr = match.groupValues[3]

                val amount = parseYapeAmount(amountStr)

                if (amount != null) {
                    transactions.add(
                        ParsedTransaction(
                            date = date,
                            description = description,
                            amount = amount,
                            type = if (amount > 0) TransactionType.INGRESO else TransactionType.EGRESO,
                            balance = null
                        )
                    )
                }
            }
        }

        return transactions
    }

    /**
     * Currency tokens and every space are removed first, so "- Bs 8.00" becomes "-8.00".
     */
    private fun parseYapeAmount(amountStr: String): Double? {
        return try {
            val stripped = amountStr.replace("Bs.", "", ignoreCase = true)
                .replace("Bs", "", ignoreCase = true)
                .replace("BOB", "", ignoreCase = true)
                .replace("S/.", "", ignoreCase = true)
                .replace("S/", "", ignoreCase = true)
                .replace(" ", "")
                .trim()
            // The sign comes from a leading minus. A leading plus or minus is then cut off so it
            // doesn't reach the separator handling.
            val sign = if (stripped.startsWith("-")) -1.0 else 1.0
            val cleaned = stripped
                .let { if (it.startsWith("-") || it.startsWith("+")) it.substring(1).trim() else it }
                .let { formatted ->
                    if (formatted.contains(",") && formatted.contains(".")) {
                        // When both separators appear, dots are treated as thousands marks and the
                        // comma as the decimal mark: "1.234,50" becomes "1234.50".
                        formatted.replace(".", "").replace(",", ".")
                    } else if (formatted.contains(",")) {
                        // A lone comma is the decimal mark, so "12,50" becomes 12.5.
                        formatted.replace(",", ".")
                    } else {
                        formatted
                    }
                }
            sign * (cleaned.toDouble())
        } catch (e: Exception) {
            null
        }
    }
}
