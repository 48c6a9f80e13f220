package com.drabevel.collector.data.parsers

import com.drabevel.collector.data.models.ParsedTransaction
import com.drabevel.collector.data.models.TransactionType

/**
 * Parser especializado para estados de cuenta PDF de ALTOKE (formato peculiar).
 * Las transacciones NO siguen formato tabular normal:
 * "29/12/2025  16:47\n...\nBCP  IDV\nTRANSACCION...\nNro Documento\nBs.-200,00"
 */
class AltokeStatementParser {

    fun parse(text: String): List<ParsedTransaction> {
        return parseAltokeTransactions(text)
    }

    /**
     * Extrae datos concretos de estado de cuenta Altoke.
     */
    fun extractClient(text: String): String? {
        // '.' stops at a newline, so only the rest of that line is captured.
        val regex = Regex("Cliente:\\s*(.+)", RegexOption.IGNORE_CASE)
        return regex.find(text)?.groupValues?.get(1)?.trim()
    }

    fun extractAccountNumber(text: String): String? {
        val regex = Regex("N[uú]mero de cuenta:\\s*([\\d-]+)", RegexOption.IGNORE_CASE)
        return regex.find(text)?.groupValues?.get(1)?.trim()
    }

    fun extractPeriod(text: String): String? {
        // "Fecha consulta: 18/02/2026" — use as query date
        val regex = Regex("Fecha consulta:\\s*(.+)", RegexOption.IGNORE_CASE)
        return regex.find(text)?.groupValues?.get(1)?.trim()
    }

    fun extractCurrency(text: String): String {
        // "Moneda: (Bolivianos)" or "Moneda: (USD)"
        val regex = Regex("Moneda:\\s*\\((.+)\\)", RegexOption.IGNORE_CASE)
        // Falls back to "Bolivianos" when no "Moneda: (...)" label is found.
        return regex.find(text)?.groupValues?.get(1)?.trim() ?: "Bolivianos"
    }

    /**
     * Parsea transacciones del formato Altoke.
     *
     * Estructura por transaccion:
     * ```
     * 29/12/2025  16:47
     * (numero de cuenta)
     * BCP  IDV
     * TRANSACCION EN CUENTAS DE TIPO BANCARIO F.REFERENCIA
     * Nro Documento
     * Bs.-200,00
     * ```
     */
    private fun parseAltokeTransactions(text: String): List<ParsedTransaction> {
        val transactions = mutableListOf<ParsedTransaction>()
        // A trailing '\r' from CRLF text is removed by the trim below.
        val lines = text.split("\n")

        var currentDate: String? = null
        var currentTime: String? = null
        var descriptionParts = mutableListOf<String>()
        var currentAmount: Double? = null
        var currentType: TransactionType = TransactionType.UNKNOWN
        var hasDate = false

        // Regex para detectar inicio de transaccion: dd/mm/yyyy al inicio de linea, con la hora
        // opcional en la misma linea
        val datePattern = Regex("^(\\d{2}/\\d{2}/\\d{4})(?:\\s+(\\d{2}:\\d{2}))?")
        // Not anchored, so the first hh:mm anywhere on a line is taken while the time is still
        // unset.
        val timePattern = Regex("(\\d{2}:\\d{2})")
        // Regex para monto Bs: "Bs.-200,00" o "Bs. 12,00"
        val amountPattern = Regex("Bs\\.?\\s*([-]?\\s*[\\d.,]+)")

        for (line in lines) {
            val trimmed = line.trim()
            // Blank lines are skipped and never close a transaction.
            if (trimmed.isBlank()) continue

            // 1. Detectar inicio de transaccion
            val dateMatch = datePattern.find(trimmed)
            if (dateMatch != null) {
                // Guardar transaccion anterior si existe
                if (hasDate && currentAmount != null && currentDate != null) {
                    val description = descriptionParts.joinToString(" ")
                    transactions.add(
                        buildTransaction(currentDate, currentTime, description, currentAmount, currentType)
                    )
                }
                // Reset, also after a block without an amount, so its text and time are dropped
                descriptionParts.clear()
                currentAmount = null
                currentType = TransactionType.UNKNOWN
                currentTime = null

                // Nueva transaccion
                currentDate = dateMatch.groupValues[1]
                currentTime = dateMatch.groupValues[2].ifEmpty { null }
                // El resto de la linea forma parte de la descripcion
                val rest = trimmed.substring(dateMatch.range.last + 1).trim()
                if (rest.isNotEmpty()) {
                    descriptionParts.add(rest)
                }
                // Lines before the first date, such as headers, are ignored.
                hasDate = true
                continue
            }

            // 2. Detectar hora suelta (formato "16:47")
            if (hasDate && currentTime == null) {
                val timeMatch = timePattern.find(trimmed)
                if (timeMatch != null) {
                    currentTime = timeMatch.groupValues[1]
                    // Agregar texto despues de la hora
                    val rest = trimmed.substring(timeMatch.range.last + 1).trim()
                    if (rest.isNotEmpty()) {
                        descriptionParts.add(rest)
                    }
                    continue
                }
            }

            // 3. Detectar monto Bs
            if (hasDate) {
                val amountMatch = amountPattern.find(trimmed)
                if (amountMatch != null) {
                    // Dots are thousands separators and are stripped before the comma becomes the
                    // decimal point: "-1.250,00" gives "-1250.00", which is -1250.0.
                    val rawAmount = amountMatch.groupValues[1]
                        .replace(" ", "")
                        .replace(".", "")
                        .replace(",", ".")
                    val amount = rawAmount.toDoubleOrNull()
                    if (amount != null) {
                        // If a block has several Bs amounts, the last one wins.
                        currentAmount = amount
                        currentType = if (amount < 0) TransactionType.EGRESO else TransactionType.INGRESO
                    }
                    // Si hay texto antes del monto, agregarlo
                    val prefix = trimmed.substring(0, amountMatch.range.first).trim()
                    // Skips prefixes that start with 8+ digits followed by '/'.
                    if (prefix.isNotEmpty() && !Regex("\\d{8,}/.*").containsMatchIn(prefix)) {
                        descriptionParts.add(prefix)
                    }
                    continue
                } else {
                    // Agregar como parte de la descripcion (excepto numeros largos de cuenta)
                    if (!trimmed.matches(Regex("[\\d/]{10,}")) &&
                        !trimmed.matches(Regex("\\d{10,}")) &&
                        !trimmed.equals("Cuenta", ignoreCase = true) &&
                        !trimmed.equals("Nombre(S)", ignoreCase = true)
                    ) {
                        descriptionParts.add(trimmed)
                    }
                }
            }
        }

        // No olvidar la ultima transaccion
        if (hasDate && currentAmount != null && currentDate != null) {
            // The last block has no following date line to close it, so it is flushed here.
            val description = descriptionParts.joinToString(" ")
            transactions.add(
                buildTransaction(currentDate, currentTime, description, currentAmount, currentType)
            )
        }

        return transactions
    }

    private fun buildTransaction(
        date: String,
        time: String?,
        desc: String,
        amount: Double,
        type: TransactionType
    ): ParsedTransaction {
        // For example "29/12/2025" and "16:47" give "29/12/2025 16:47".
        val fullDate = if (time != null) "$date $time" else date
        val cleanDesc = desc.replace(Regex("\\s+"), " ").trim()
        // A negative amount always yields EGRESO, whatever type was passed in.
        val finalType = if (amount < 0) TransactionType.EGRESO else type
        return ParsedTransaction(
            date = fullDate,
            description = cleanDesc,
            amount = amount,
            type = finalType
        )
    }
}
