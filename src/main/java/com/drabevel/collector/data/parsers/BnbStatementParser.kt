/*
 * Turns the plain text of a bank statement into lists of ParsedTransaction, and pulls the owner
 * name, phone and period out of the same text. parse first runs the new-format reader, which
 * groups lines into transactions under deposit and withdrawal section headers. It falls back to
 * the old-format reader only when that reader yields nothing. Both readers split the text on
 * newlines, keep all per-parse state in local variables, and turn amount strings into numbers
 * through parseBnbAmount. The extract methods are independent of parse and of each other, and each
 * returns its first match or null.
 */
package com.drabevel.collector.data.parsers

import com.drabevel.collector.data.models.ParsedTransaction
import com.drabevel.collector.data.models.TransactionType

/**
 * Parser for BNB (Banco Nacional de Bolivia) statements - supports multiple formats
 */
class BnbStatementParser {
    
    fun parse(text: String): List<ParsedTransaction> {
        // Intentar con el formato nuevo primero
        val newFormatResults = parseNewFormatTransactions(text)
        // The new-format reader returns an empty list whenever no section header line is seen, so
        // that case is what routes a statement to the old-format reader.
        if (newFormatResults.isNotEmpty()) {
            return newFormatResults
        }

        // Si no hay resultados, intentar con el formato antiguo
        return parseOldBnbTransactions(text)
    }



    /**
     * Walks the lines once, tracking the current section and one open transaction builder. A
     * builder is opened by each date line and closed by the next date line or by the end of the
     * text, at which point saveTx turns it into a ParsedTransaction.
     */
    private fun parseNewFormatTransactions(text: String): List<ParsedTransaction> {
        val transactions = mutableListOf<ParsedTransaction>()
        val lines = text.split("\n")
        // Null outside any section; while it is null, lines are ignored, so transactions are only
        // read between a section header and its total line.
        var currentSection: TransactionType? = null
        // Accumulates one transaction across several lines: a description that grows with each
        // continuation line, and an amount that stays null until a line ending in a decimal amount
        // is seen.
        class TxBuilder(
            var date: String = "",
            var time: String = "",
            var description: StringBuilder = StringBuilder(),
            var amount: Double? = null,
            var type: TransactionType = TransactionType.INGRESO
        )

        var currentTxBuilder: TxBuilder? = null

        // Splits a line into its leading text and a trailing signed amount with two decimals, e.g.
        // "TRANSFERENCIA 1,250.00" gives "TRANSFERENCIA" and "1,250.00".
        val amountLineRegex = Regex("""^(.*?)\s*([+-]?[\d,]+\.\d{2})\s*$""")
        // Matches a dd/mm/yyyy date at the start of a line, an optional HH:MM time, and the rest
        // of the line; when the time is absent, its groupValues entry is the empty string.
        val dateTimeRegex = Regex("""^(\d{2}/\d{2}/\d{4})(?:\s*(\d{2}:\d{2}))?\s*(.*)""")

        fun saveTx(builder: TxBuilder?) {
            if (builder == null) return
            // A missing amount counts as zero, and zero-amount builders are discarded without
            // touching the list.
            val amt = builder.amount ?: 0.0
            if (amt > 0.0 || amt < 0.0) {
                var fullDesc = builder.description.toString().trim()
                // Drop a leading "HH:MM " time prefix
                if (fullDesc.matches(Regex("""^\d{2}:\d{2}\s+.*"""))) {
                    // Drops the five characters of "HH:MM" and then trims, e.g. "14:30 PAGO QR"
                    // becomes "PAGO QR".
                    fullDesc = fullDesc.substring(5).trim()
                }
                
                // Try to extract Reference No (8-12 digits) and Authorization No (8-15 alphanumeric
                // chars, at least one a digit, so a final uppercase word stays in the description)
                val refNoMatch = Regex("""(?:\s+(\d{8,12}))?\s+((?=[A-Z]*\d)[A-Z0-9]{8,15})$""").find(fullDesc)
                // The trailing token must contain a digit and is taken as the authorization
                // number; a preceding 8 to 12 digit token, if any, becomes the reference. For
                // example "PAGO QR 12345678 AB12CD34" gives reference "12345678", authorization
                // "AB12CD34" and description "PAGO QR". A lone trailing code such as "PAGO
                // 123456789" fills only the authorization number.
                var refNo: String? = null
                var authNo: String? = null
                var desc = fullDesc
                if (refNoMatch != null) {
                    refNo = refNoMatch.groupValues[1].takeIf { it.isNotBlank() }
                    authNo = refNoMatch.groupValues[2].takeIf { it.isNotBlank() }
                    // The description keeps only the text before the matched whitespace, so both
                    // numbers are removed from it.
                    desc = fullDesc.substring(0, refNoMatch.range.first).trim()
                }
                
                // A negative amount is never stored itself. Instead it removes the first earlier
                // transaction on the same date whose amount is within 0.01 of its absolute value,
                // regardless of section; if none matches, nothing changes.
                if (amt < 0.0) {
                    val absAmt = Math.abs(amt)
                    // Stored dates may carry a " HH:MM" suffix, so startsWith compares only the
                    // day part.
                    val matchIndex = transactions.indexOfFirst { tx ->
                        tx.date.startsWith(builder.date) && Math.abs(tx.amount - absAmt) < 0.01
                    }
                    if (matchIndex != -1) {
                        transactions.removeAt(matchIndex)
                    }
                } else {
                    // Stored dates read "dd/mm/yyyy HH:MM", or just the date when no time was
                    // found; the balance is never known in this format.
                    transactions.add(
                        ParsedTransaction(
                            date = builder.date + if (builder.time.isNotBlank()) " ${builder.time}" else "",
                            description = desc,
                            amount = Math.abs(amt),
                            type = builder.type,
                            balance = null,
                            reference = refNo,
                            comprobante = authNo
                        )
                    )
                }
            }
        }

        for (i in lines.indices) {
            val line = lines[i].trim()
            // Drops blank lines, page footers of the form "Página N de M" (with several spellings
            // of the accented letter), and lines holding the "| Nú"/"| Nro" markers, before any
            // section logic runs.
            if (line.isEmpty() || line.matches(Regex("""(?i).*P[aáǭǧ]gina\s+\d+\s+de\s+\d+.*""")) || line.contains("| Nú") || line.contains("| Nǧ") || line.contains("| Nro")) continue

            // Detect Section
            // The "Total depósitos" and "Total retiros" lines are excluded so that they reach the
            // reset below instead of reopening their sections.
            if (line.matches(Regex(""".*Dep.sitos.*""", RegexOption.IGNORE_CASE)) && !line.matches(Regex(""".*Total dep.sitos.*""", RegexOption.IGNORE_CASE))) {
                currentSection = TransactionType.INGRESO
                continue
            }
            if (line.matches(Regex(""".*Retiros.*""", RegexOption.IGNORE_CASE)) && !line.matches(Regex(""".*Total retiros.*""", RegexOption.IGNORE_CASE))) {
                currentSection = TransactionType.EGRESO
                continue
            }
            // A total line closes its section; the open builder stays open and is saved at the
            // next date line or at the end.
            if (line.matches(Regex(""".*Total dep.sitos.*""", RegexOption.IGNORE_CASE)) || line.matches(Regex(""".*Total retiros.*""", RegexOption.IGNORE_CASE))) {
                currentSection = null
                continue
            }

            if (currentSection == null) continue

            // Ignore header rows
            if (line.contains("Fecha Hora") || line.contains("Descripción") || line.contains("Descripcin") ||
                line.contains("Referencia") || line.contains("Comprobante") || line.contains("ITF") ||
                line.contains("Créditos") || line.contains("Crditos") || line.contains("Débitos") || line.contains("Dbitos")) continue

            val dateMatch = dateTimeRegex.find(line)
            if (dateMatch != null) {
                // A new date line always closes the previous transaction before starting the next,
                // so each transaction ends at the following date line.
                saveTx(currentTxBuilder)

                val newDate = dateMatch.groupValues[1]
                val newTime = dateMatch.groupValues[2]
                val remainder = dateMatch.groupValues[3]

                // currentSection is non-null here because of the earlier check, so the builder's
                // default type is always replaced by the section's type.
                currentTxBuilder = TxBuilder(date = newDate, time = newTime, type = currentSection)

                // When the date line also ends in an amount, the transaction may be complete on
                // one line; otherwise its amount must come from a continuation line.
                val amtMatch = amountLineRegex.find(remainder)
                if (amtMatch != null) {
                    currentTxBuilder.description.append(amtMatch.groupValues[1].trim())
                    currentTxBuilder.amount = parseBnbAmount(amtMatch.groupValues[2])
                } else {
                    currentTxBuilder.description.append(remainder.trim())
                }
            } else {
                // Lines before the first date line of a section have no builder and are dropped.
                if (currentTxBuilder != null) {
                    val amtMatch = amountLineRegex.find(line)
                    // Only the first line ending in an amount fills it. Later lines, such as
                    // reference numbers, are appended whole, so saveTx can later split them off
                    // the end of the description.
                    if (currentTxBuilder.amount == null && amtMatch != null && amtMatch.groupValues[2].length >= 3) {
                        currentTxBuilder.description.append(" ").append(amtMatch.groupValues[1].trim())
                        currentTxBuilder.amount = parseBnbAmount(amtMatch.groupValues[2])
                    } else {
                        currentTxBuilder.description.append(" ").append(line)
                    }
                }
            }
        }

        // Saves the last open builder, which no following date line would otherwise close.
        saveTx(currentTxBuilder)
        return transactions
    }

    /**
     * Extrae el nombre del titular de la cuenta
     */
    fun extractOwnerName(text: String): String? {
        // Tries three layouts in order and returns the first candidate that passes: the line after
        // an account-number label, the line before an account-type line, and finally any
        // all-uppercase line.
        val lines = text.split("\n")
        
        // Primero intentar con el formato nuevo del BNB
        for (i in lines.indices) {
            val line = lines[i].trim()
            
            if (line.contains("Número de cuenta:", ignoreCase = true) ||
                line.contains("Nro de cuenta:", ignoreCase = true) ||
                line.contains("Nro. de cuenta:", ignoreCase = true)) {
                
                if (i + 1 < lines.size) {
                    val accountLine = lines[i + 1].trim()
                    // Keeps the text before a case-insensitive "Tipo:", e.g. "NOMBRE APELLIDO
                    // Tipo: Caja" gives "NOMBRE APELLIDO".
                    val namePart = accountLine.split(Regex("(?i)Tipo:"))[0].trim()
                    
                    // The candidate must be uppercase letters (accented vowels and Ñ allowed) and
                    // spaces, and contain at least two words, which rules out one-word labels.
                    if (namePart.matches(Regex("^[A-ZÁÉÍÓÚÑ][A-ZÁÉÍÓÚÑ ]+$")) && namePart.split(" ").size >= 2) {
                        return namePart
                    }
                }
            }
        }
        
        // Formato antiguo
        for (i in lines.indices) {
            val line = lines[i].trim()
            
            // The `i > 0` test guards the lookup of the previous line, where the name sits in this
            // layout.
            if ((line.contains("MAKRO CUENTA", ignoreCase = true) ||
                (line.contains("CUENTA", ignoreCase = true) && line.contains("MN", ignoreCase = true))) && i > 0) {
                
                val prevLine = lines[i - 1].trim()
                if (prevLine.matches(Regex("^[A-ZÁÉÍÓÚÑ][A-ZÁÉÍÓÚÑ ]+$")) && prevLine.split(" ").size >= 2) {
                    return prevLine
                }
            }
        }
        
        // Fallback: líneas en mayúsculas
        for (line in lines) {
            val trimmed = line.trim()
            // This fallback accepts only unaccented A–Z and whitespace, more than five characters
            // long, with banner lines of the bank excluded by the next check.
            if (trimmed.length > 5 && trimmed.matches(Regex("^[A-Z\\s]+$"))) {
                val words = trimmed.split(" ").filter { it.isNotEmpty() }
                if (words.size >= 2 && !trimmed.contains("BANCO NACIONAL") && 
                    !trimmed.contains("TU BANCA") && !trimmed.contains("RESUMEN DE CUENTA")) {
                    return trimmed
                }
            }
        }
        
        return null
    }
    
    /**
     * Looks in a window of three lines before and after each "TELEFONO:" label and returns the
     * first line consisting solely of 7 or 8 digits. The window is clamped to the text bounds.
     */
    fun extractPhone(text: String): String? {
        val lines = text.split("\n")
        for (i in lines.indices) {
            val line = lines[i].trim()
            if (line.contains("TELEFONO:", ignoreCase = true)) {
                val start = maxOf(0, i - 3)
                val end = minOf(lines.size - 1, i + 3)
                for (j in start..end) {
                    val candidate = lines[j].trim()
                    if (candidate.matches(Regex("^\\d{7,8}$"))) {
                        return candidate
                    }
                }
            }
        }
        return null
    }
    
    fun extractPeriod(text: String): String? {
        val lines = text.split("\n")
        for (line in lines) {
            val trimmed = line.trim()
            val trimmedLower = trimmed.lowercase()
            // The first line starting with "del " and containing " al ", e.g. "Del X al Y", is
            // returned as written.
            if (trimmedLower.startsWith("del ") && line.lowercase().contains(" al ")) {
                return trimmed
            }
        }
        
        // The dates are shared across every "FECHA DESDE" window: the first date found becomes
        // fromDate, the second toDate, and any later ones are ignored.
        var fromDate: String? = null
        var toDate: String? = null
        
        for (i in lines.indices) {
            if (lines[i].trim().contains("FECHA DESDE", ignoreCase = true)) {
                val start = maxOf(0, i - 3)
                val end = minOf(lines.size - 1, i + 3)
                
                for (j in start..end) {
                    val candidate = lines[j].trim()
                    // Only the first yyyy/mm/dd date on each line is read.
                    val match = Regex("""(\d{4}/\d{2}/\d{2})""").find(candidate)
                    if (match != null) {
                        if (fromDate == null) {
                            fromDate = match.groupValues[1]
                        } else if (toDate == null) {
                            toDate = match.groupValues[1]
                        }
                    }
                }
            }
        }
        // With two dates the result is "from a to"; with one, that date alone; with none, null.
        if (fromDate != null && toDate != null) {
            return "$fromDate a $toDate"
        }
        return fromDate ?: toDate
    }
    
    /**
     * Parse BNB old format transactions
     */
    private fun parseOldBnbTransactions(text: String): List<ParsedTransaction> {
        // Reads lines in which a description and a detail line carrying the balance precede the
        // amount line. The description and pending balance are held until an amount line consumes
        // them.
        val transactions = mutableListOf<ParsedTransaction>()
        val lines = text.split("\n")
        
        // Regex patterns for BNB transactions
        val transactionRegex = Regex("""(DEBITO|CREDITO)(\d{4}/\d{2}/\d{2})\s+([\d.,]+)\s*\d+-\d+\s+([\d.,]+)""")
        
        // Pattern for transaction detail line: time, two-letter code, balance
        val detailRegex = Regex("""(\d{2}:\d{2})\s+[A-Z]{2}\s+([\d,]+\.\d{2})""")
        
        // Pattern for saldo inicial
        val saldoInicialRegex = Regex("""([\d,]+\.\d{2})SALDO INICIAL(\d{4}/\d{2}/\d{2})""")
        
        // The description collected so far; the amount line that follows uses it, and the branches
        // below reset it.
        var currentDescription = StringBuilder()
        var pendingBalance: Double? = null
        
        for (i in lines.indices) {
            // Lines on this skip list never reach the description buffer. Besides labels and
            // footers, the list also drops any all-uppercase line, phone-like numbers, bare dates,
            // bare numbers and the opening-balance line.
            val line = lines[i].trim()
            
            // Skip header and footer lines
            if (line.isBlank() || 
                line.matches(Regex("""(?i).*P[aáǭǧ]gina\s+\d+\s+de\s+\d+.*""")) ||
                line.contains("| Nú") || line.contains("| Nǧ") || line.contains("| Nro") ||
                line.contains("HORA SUC COD") ||
                line.contains("EJECUTIVO") ||
                line.contains("MAKRO CUENTA") ||
                line.contains("CUENTA ANTERIOR") ||
                line.contains("SUCURSAL") ||
                line.contains("FECHA DESDE") ||
                line.contains("FECHA HASTA") ||
                line.contains("PAGINA") ||
                line.contains("TELEFONO:") ||
                line.contains("E-MAIL") ||
                line.contains("TELÉFONO") ||
                line.contains("SALDO ANTERIOR") ||
                line.contains("sortea") ||
                line.contains("Saldo Anterior") || 
                line.contains("Total Débitos") ||
                line.contains("Total Créditos") ||
                line.contains("Saldo Actual") ||
                line.contains("Saldo Pignorado") ||
                line.contains("Saldo Disponible") ||
                line.contains("Total ITF") ||
                line.contains("Saldo Bloqueado") ||
                line.contains("Cheques Ajenos") ||
                line.matches(Regex("""^\d+ \d+-$""")) ||
                line.matches(Regex("""^[A-ZÁÉÍÓÚÑ][A-ZÁÉÍÓÚÑ ]+$""")) ||
                line.matches(Regex("""^\d{7,8}$""")) || // Phone numbers
                line.matches(Regex("""^\d{4}/\d{2}/\d{2}$""")) || // Dates alone
                line.startsWith("AV.") ||
                line.startsWith("COCHABAMBA") ||
                line.matches(Regex("""^\(\d+.*\).*$""")) ||
                line.matches(Regex("""^[\d,.]+$""")) || // Lines with only numbers
                saldoInicialRegex.find(line) != null) {
                continue
            }
            
            // Check for transaction line (DEBITO/CREDITO with date)
            val transMatch = transactionRegex.find(line)
            // Amount lines look like "DEBITOyyyy/mm/dd N a-b V". The direction is glued to the
            // date, and the value V, the fourth group, is the transaction amount.
            if (transMatch != null) {
                val direction = transMatch.groupValues[1]
                val dateStr = transMatch.groupValues[2]
                
                // Value is the 4th group
                val value = transMatch.groupValues[4]
                val amount = parseBnbAmount(value)
                
                // A missing or zero amount adds nothing and also leaves the description and
                // pending balance in place for the next line.
                if (amount != null && amount > 0) {
                    // With no collected description, the text falls back to a generic ACH label
                    // chosen by direction.
                    val description = currentDescription.toString().trim().ifEmpty {
                        if (direction == "DEBITO") "DÉBITO ACH" else "CRÉDITO ACH"
                    }
                    
                    transactions.add(
                        ParsedTransaction(
                            date = dateStr,
                            description = description,
                            amount = amount,
                            type = if (direction == "CREDITO") TransactionType.INGRESO else TransactionType.EGRESO,
                            balance = pendingBalance
                        )
                    )
                    
                    // Reset for next transaction
                    currentDescription = StringBuilder()
                    pendingBalance = null
                }
            } else {
                // Check for detail line with balance (time + balance)
                val detailMatch = detailRegex.find(line)
                // A detail line (time, two-letter code, balance) sets the balance for the next
                // transaction and restarts the description with whatever text follows the balance.
                if (detailMatch != null) {
                    pendingBalance = parseBnbAmount(detailMatch.groupValues[2])
                    // Extract description that comes after the balance
                    val afterBalance = line.substringAfter(detailMatch.value).trim()
                    currentDescription = StringBuilder()
                    if (afterBalance.isNotEmpty()) {
                        currentDescription.append(afterBalance)
                    }
                } else {
                    // Check for other transaction patterns (Nota de Crédito/Débito)
                    // Pattern: NC FINANCIERAS C 2025/10/29 1162.2
                    val creditDebitNoteRegex = Regex("""(NC|ND)\s+(.+?)(\d{4}/\d{2}/\d{2})\s+([\d.,]+)""")
                    // Credit and debit notes carry description, date and amount on one line; "NC"
                    // maps to income and "ND" to expense, and the description keeps its prefix.
                    val creditDebitNoteMatch = creditDebitNoteRegex.find(line)
                    if (creditDebitNoteMatch != null) {
                        val txType = creditDebitNoteMatch.groupValues[1]
                        val description = creditDebitNoteMatch.groupValues[2].trim()
                        val dateStr = creditDebitNoteMatch.groupValues[3]
                        val value = creditDebitNoteMatch.groupValues[4]
                        val amount = parseBnbAmount(value)
                        
                        // Unlike the amount-line branches, a zero amount is still stored here.
                        if (amount != null) {
                            transactions.add(
                                ParsedTransaction(
                                    date = dateStr,
                                    description = "$txType $description",
                                    amount = amount,
                                    type = if (txType == "NC") TransactionType.INGRESO else TransactionType.EGRESO,
                                    balance = pendingBalance
                                )
                            )
                        }
                        
                        // Resets happen whether or not the amount parsed, so an unparsable note
                        // still consumes the pending description and balance.
                        currentDescription = StringBuilder()
                        pendingBalance = null
                    } else {
                        // Check for lines that look like: date amount code-code value
                        val dateAmountRegex = Regex("""(\d{4}/\d{2}/\d{2})\s+([\d.,]+)\s*\d+-\d+\s+([\d.,]+)""")
                        // The same shape as an amount line but without a direction prefix; these
                        // lines are always stored as expenses, with "RETIRO" as the fallback
                        // description.
                        val dateAmountMatch = dateAmountRegex.find(line)
                        if (dateAmountMatch != null) {
                            val dateStr = dateAmountMatch.groupValues[1]
                            val value = dateAmountMatch.groupValues[3]  // El tercer grupo es el valor
                            val amount = parseBnbAmount(value)
                            
                            if (amount != null && amount > 0) {
                                val description = currentDescription.toString().trim().ifEmpty { "RETIRO" }
                                
                                transactions.add(
                                    ParsedTransaction(
                                        date = dateStr,
                                        description = description,
                                        amount = amount,
                                        type = TransactionType.EGRESO,
                                        balance = pendingBalance
                                    )
                                )
                            }
                            
                            currentDescription = StringBuilder()
                            pendingBalance = null
                        } else {
                            // This might be a description line
                            if (currentDescription.isNotEmpty()) {
                                // Any other line is treated as description text and joined to the
                                // buffer with single spaces.
                                currentDescription.append(" ")
                            }
                            currentDescription.append(line)
                        }
                    }
                }
            }
        }
        
        // References and authorization numbers are never set in this format; only date,
        // description, amount, type and balance are filled.
        return transactions
    }
    

    
    /**
     * Parse a BNB amount, ignoring thousands separators
     */
    private fun parseBnbAmount(amountStr: String): Double? {
        return try {
            // Commas are removed as thousands separators before parsing, e.g. "1,250.00" gives
            // 1250.0; text that is not a number yields null.
            amountStr.trim().replace(",", "").toDoubleOrNull()
        } catch (e: Exception) {
            null
        }
    }
}
