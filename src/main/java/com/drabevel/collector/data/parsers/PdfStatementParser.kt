/*
 * Reads a bank statement PDF from a content URI, hashes its raw bytes, extracts its text with
 * PDFBox in visual reading order, and reads the creation date, modification date and producer from
 * the document metadata. Keyword checks on the start of the text pick a bank. That choice decides
 * which header extractors and transaction parser run. Some of these are separate per-bank parser
 * objects, and the rest are line-by-line regex parsers in this class that share one amount parser
 * and one type classifier. Everything is returned as one PdfParseResult, or null if opening or
 * parsing throws.
 */
package com.drabevel.collector.data.parsers

import android.content.Context
import android.net.Uri
import android.util.Log
import com.drabevel.collector.data.models.ParsedTransaction
import com.drabevel.collector.data.models.TransactionType
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.text.PDFTextStripper
import java.io.InputStream

/**
 * Keeps the Context for both content resolution and PDFBox setup. The Yape, Altoke and BNB parsers
 * are built once per instance and reused on every call, while the Unión parser is built fresh on
 * each parse.
 */
class PdfStatementParser(private val context: Context) {
    
    /**
     * Kotlin runs init blocks and property initializers in declaration order, so PDFBox resources
     * are loaded before the bank parser fields are built and before any PDDocument.load call.
     */
    init {
        // Inicializar PDFBox para Android
        PDFBoxResourceLoader.init(context)
    }
    
    // Instanciar parsers modulares de banco
    private val yapeParser = YapeStatementParser()
    private val altokeParser = AltokeStatementParser()
    private val bnbParser = BnbStatementParser()
    
    /**
     * fileHash covers the exact file bytes and contentHash covers the extracted text encoded as
     * UTF-8. Two files with different bytes but identical text therefore share a contentHash. The
     * dates are epoch milliseconds and are null when the PDF info dictionary lacks them.
     */
    data class PdfParseResult(
        val text: String,
        val transactions: List<ParsedTransaction>,
        val bankName: String?,
        val accountNumber: String?,
        val ownerName: String?,
        val period: String?,
        val currency: String?,
        val fileHash: String,
        val contentHash: String,
        val creationDate: Long?,
        val modificationDate: Long?,
        val producer: String?,
        val isFormatVerified: Boolean = true
    )
    
    /**
     * Returns null when the URI yields no stream or when any step throws. Otherwise the result
     * always holds at least one transaction, because an empty parse is replaced by a placeholder
     * record further down.
     */
    fun parsePdfStatement(uri: Uri): PdfParseResult? {
        // Held here so that the catch below can close a document that failed mid-extraction.
        var document: PDDocument? = null
        try {
            // A null stream returns before any PDF work starts, so there is nothing to close at
            // this point.
            val inputStream: InputStream = context.contentResolver.openInputStream(uri) ?: return null
            
            Log.d("PdfStatementParser", "Starting parsePdfStatement for URI: $uri")
            
            // Leer todos los bytes originales y calcular el Hash Legible (SHA-256)
            val pdfFileBytes = inputStream.use { it.readBytes() }
            // The hash is taken over the bytes exactly as read from the file, before PDFBox
            // interprets them.
            val fileHash = calculateSHA256(pdfFileBytes)
            
            // Loads from the byte array, because `use` has already closed the input stream after
            // reading it.
            document = PDDocument.load(pdfFileBytes)
            val stripper = PDFTextStripper().apply {
                sortByPosition = true // Mantener el orden de las celdas visuales
            }
            
            // getText with default page bounds extracts every page into one string, with lines
            // separated by newlines. All parsers below split on those newlines.
            val text = stripper.getText(document)
            
            // Extraer metadatos digitales
            val documentInfo = document.documentInformation
            // creationDate and modificationDate are Calendar values. The safe call turns a missing
            // entry into null instead of throwing.
            val creationMillis = documentInfo.creationDate?.timeInMillis
            val modificationMillis = documentInfo.modificationDate?.timeInMillis
            val producer = documentInfo.producer
            
            // Once the text and metadata are read, the document is closed here. Every later step
            // works only on the extracted string.
            document.close()
            Log.d("PdfStatementParser", "Extracted text length: ${text.length}")
            Log.d("PdfStatementParser", "Metadata -> Producer: $producer, Created: $creationMillis, Modified: $modificationMillis")
            Log.d("PdfStatementParser", "First 500 chars: ${text.take(500)}")
            
            // Detectar el tipo de banco
            val bankName = detectBank(text)
            Log.d("PdfStatementParser", "Detected Bank: $bankName")
            
            var transactions = emptyList<ParsedTransaction>()
            var accountNumber: String? = null
            var ownerName: String? = null
            var period: String? = null
            var currency: String? = null
            var isFormatVerified = false
            
            // Capturar cabecera genérica de todos los bancos
            accountNumber = extractAccountNumber(text)

            // Before this point, the generic account search has already run. The BMSC, YAPE and
            // Altoke branches overwrite that value, possibly with null, while BNB uses it only as
            // a preference over the phone number. Banks that are detected but have no branch here
            // (Banco Sol, Ganadero, FIE, BISA, Económico) fall to the else branch. They keep their
            // bankName but are marked as unverified.
            when (bankName) {
                "Banco Unión" -> {
                    // This branch fills only the transactions and keeps the generic account
                    // number. Owner, period and currency stay null.
                    transactions = UnionStatementParser().parse(text)
                    Log.d("PdfStatementParser", "Union Header Info -> Account: $accountNumber, Owner: null, Period: null")
                    isFormatVerified = true
                }
                "BCP" -> {
                    // BCP also keeps the generic account number and sets no owner, period or
                    // currency.
                    transactions = parseBcpTransactions(text)
                    isFormatVerified = true
                }
                "BMSC" -> {
                    ownerName = extractBmscOwnerName(text)
                    accountNumber = extractBmscAccountNumber(text)
                    period = extractBmscPeriod(text)
                    currency = extractBmscCurrency(text)
                    Log.d("PdfStatementParser", "BMSC Header Info -> Owner: $ownerName, Account: $accountNumber, Period: $period")
                    transactions = parseBmscTransactions(text)
                    isFormatVerified = true
                }
                "BNB" -> {
                    // Extraer cabecera de BNB usando el parser BNB modular
                    ownerName = bnbParser.extractOwnerName(text)
                    val phoneNumber = bnbParser.extractPhone(text)
                    // The phone number stands in as the account number only when the generic regex
                    // found no 10 to 20 digit account.
                    if (accountNumber == null) accountNumber = phoneNumber
                    period = bnbParser.extractPeriod(text)
                    // BNB statements get a fixed currency label rather than one read from the
                    // text.
                    currency = "Bs"
                    Log.d("PdfStatementParser", "BNB Header Info -> Owner: $ownerName, Phone: $phoneNumber, Account: $accountNumber, Period: $period")
                    transactions = bnbParser.parse(text)
                    isFormatVerified = true
                }
                "YAPE" -> {
                    // Extraer metadatos usando el parser Yape modular
                    accountNumber = yapeParser.extractPhoneNumber(text)
                    ownerName = yapeParser.extractUser(text)
                    period = yapeParser.extractPeriod(text)
                    currency = yapeParser.extractCurrency(text)
                    Log.d("PdfStatementParser", "Yape Header Info -> Phone: $accountNumber, User: $ownerName, Period: $period, Currency: $currency")
                    transactions = yapeParser.parse(text)
                    isFormatVerified = true
                }
                "Altoke" -> {
                    // Extraer metadatos usando el parser Altoke modular
                    accountNumber = altokeParser.extractAccountNumber(text)
                    ownerName = altokeParser.extractClient(text)
                    period = altokeParser.extractPeriod(text)
                    currency = altokeParser.extractCurrency(text)
                    Log.d("PdfStatementParser", "Altoke Header Info -> Account: $accountNumber, Client: $ownerName, Period: $period")
                    transactions = altokeParser.parse(text)
                    isFormatVerified = true
                }
                else -> {
                    // Unrecognised text goes through the loose one-line parser. isFormatVerified
                    // stays false, so the result shows that no bank-specific layout was used.
                    transactions = parseGenericTransactions(text)
                    isFormatVerified = false
                }
            }
            
            // The hash is computed over the full extracted text, not over the 1500-character slice
            // that the placeholder below carries.
            val contentHash = calculateSHA256(text.toByteArray(Charsets.UTF_8))
            
            // Si no se encontraron transacciones, devolver un registro de diagnóstico con parte del texto extraído
            if (transactions.isEmpty()) {
                // Callers therefore never receive an empty list. The single placeholder has a
                // fixed date, zero amount and zero balance, reference DEBUG and type INGRESO. Its
                // description is the prefix followed by at most 1500 characters of text.
                transactions = listOf(
                    ParsedTransaction(
                        date = "01/01/2000",
                        description = "DEBUG TEXT: " + text.take(1500),
                        amount = 0.0,
                        type = TransactionType.INGRESO,
                        balance = 0.0,
                        reference = "DEBUG"
                    )
                )
            }
            
            // sanitizeName runs here once, so the owner name from every branch passes through the
            // same cleanup.
            return PdfParseResult(
                text = text,
                transactions = transactions,
                bankName = bankName,
                accountNumber = accountNumber,
                ownerName = sanitizeName(ownerName),
                period = period,
                currency = currency,
                fileHash = fileHash,
                contentHash = contentHash,
                creationDate = creationMillis,
                modificationDate = modificationMillis,
                producer = producer,
                isFormatVerified = isFormatVerified
            )
        } catch (e: Exception) {
            // The stack trace is printed and then the document is closed if loading got that far.
            // A URI failure or a load failure leaves it null.
            e.printStackTrace()
            document?.close()
            return null
        }
    }
    
    /**
     * Cuts off header text that the owner-name regexes pulled in. For example, "JUAN PEREZ Nro.
     * Cuenta: 123" becomes "JUAN PEREZ". Keywords match as whole words, so "HERMES" and "HORACIO"
     * are kept. A keyword at position 0 is not cut.
     */
    private fun sanitizeName(name: String?): String? {
        // Null, empty and whitespace-only names all become null without further work.
        if (name.isNullOrBlank()) return null
        
        var cleanName: String = name
        
        // 1. Cortar en la primera aparición de palabras clave típicas de cabeceras de extracto
        val keywords = listOf("Nro", "Cuenta", "Mes", "Moneda", "Extracto", "Ciudad", "Fecha", "Hora", "Usuario", "Saldo", "Total", "Página", "Pagina", "Agencia", "Sucursal")
        // Keywords are applied in list order, each on the string left by the previous cut. Only
        // the first match of each keyword counts.
        for (kw in keywords) {
            val index = Regex("(?<!\\p{L})$kw(?!\\p{L})", RegexOption.IGNORE_CASE).find(cleanName)?.range?.first ?: -1
            if (index > 0) {
                cleanName = cleanName.substring(0, index)
            }
        }
        
        // 2. Cortar si aparece el primer dígito o dos puntos
        val firstDigitOrSymbol = cleanName.indexOfFirst { it.isDigit() || it == ':' }
        // For example, "MARIA LOPEZ 1234" is cut at the first digit to "MARIA LOPEZ ". A digit or
        // colon at index 0 leaves the string unchanged.
        if (firstDigitOrSymbol > 0) {
            cleanName = cleanName.substring(0, firstDigitOrSymbol)
        }
        
        // 3. Truncar a la última letra alfabética (para eliminar números o símbolos colgados al final)
        val lastAlphaIndex = cleanName.indexOfLast { it.isLetter() }
        // Anything after the last letter is dropped, so "ANA ROJAS -." becomes "ANA ROJAS". A
        // string with no letters becomes empty and ends up as null below.
        if (lastAlphaIndex >= 0) {
            cleanName = cleanName.substring(0, lastAlphaIndex + 1)
        } else {
            cleanName = ""
        }
        
        // 4. Capar a un máximo de 50 caracteres
        cleanName = cleanName.trim()
        // Trimming again after the 50-character cut prevents a trailing space when the cut lands
        // just after a word.
        if (cleanName.length > 50) {
            cleanName = cleanName.substring(0, 50).trim()
        }
        
        return if (cleanName.isEmpty()) null else cleanName
    }
    
    /**
     * Checks run top to bottom and the first true branch wins, so a text carrying both Yape and
     * BNB markers is reported as YAPE. All matching is done on lowercased substrings. Returns null
     * when nothing matches.
     */
    private fun detectBank(text: String): String? {
        // The first-500 slice holds the strongest markers, such as bank URLs and full bank names.
        // Weaker label combinations are searched in the first 2000 characters.
        val firstPartLower = text.take(2000).lowercase()
        val headerLower = text.take(500).lowercase()
        
        // In Kotlin, && binds tighter than ||. In the second BMSC group, each "!contains(\"bnb\")"
        // therefore applies only to the term it is joined to, not to the whole group.
        return when {
            // PRIORIDAD 1: Yape - Buscar ANTES de BNB
            headerLower.contains("yape") || 
            firstPartLower.contains("mes de extracto de cuenta:") || 
            firstPartLower.contains("cuenta asociada:") ||
            (firstPartLower.contains("usuario:") && 
             firstPartLower.contains("ciudad:") && 
             firstPartLower.contains("moneda:")) -> "YAPE"
            
            // PRIORIDAD 1.1: BNB en la cabecera
            headerLower.contains("www.bnb.com.bo") || 
            headerLower.contains("banco nacional de bolivia") -> "BNB"
            
            // PRIORIDAD 1.2: BMSC
            headerLower.contains("www.bmsc.com.bo") || 
            headerLower.contains("banco mercantil santa cruz") -> "BMSC"
            
            // PRIORIDAD 1.3: ALTOKE
            (firstPartLower.contains("producto:") && firstPartLower.contains("altoke")) ||
            (firstPartLower.contains("altoke") && firstPartLower.contains("cliente:")) -> "Altoke"
            
            // PRIORIDAD 2: BMSC
            firstPartLower.contains("makro cuenta") && !firstPartLower.contains("bnb") ||
            (firstPartLower.contains("banco mercantil") || firstPartLower.contains("bmsc")) && !firstPartLower.contains("bnb") ||
            (firstPartLower.contains("extracto de cuenta por mes") && 
             firstPartLower.contains("cliente:") && !firstPartLower.contains("bnb")) -> "BMSC"
            
            // PRIORIDAD 3: Otros bancos
            (firstPartLower.contains("banco nacional de bolivia") || 
             firstPartLower.contains("bnb")) -> "BNB"
            
            // These are plain substring checks, so "bcp" anywhere in the first 2000 lowercased
            // characters selects BCP, unless an earlier branch has already matched.
            firstPartLower.contains("banco de crédito") || 
            firstPartLower.contains("bcp") -> "BCP"
            
            firstPartLower.contains("banco sol") -> "Banco Sol"
            
            firstPartLower.contains("banco ganadero") -> "Banco Ganadero"
            
            // Both the accented and unaccented spellings are checked. Unión is also accepted
            // through two layout label combinations that contain no bank name at all.
            firstPartLower.contains("banco unión") || 
            firstPartLower.contains("banco union") ||
            (firstPartLower.contains("extracto de movimientos") && 
             firstPartLower.contains("agdescripción")) ||
            (firstPartLower.contains("extracto de movimientos") && 
             firstPartLower.contains("total créditos:") &&
             firstPartLower.contains("total débitos:")) -> "Banco Unión"
            
            firstPartLower.contains("banco fie") -> "Banco FIE"
            
            firstPartLower.contains("banco bisa") -> "Banco BISA"
            
            firstPartLower.contains("banco económico") -> "Banco Económico"
            
            else -> null
        }
    }
    
    /**
     * Patterns are tried in order and the first one that matches wins. Each needs 10 to 20
     * consecutive digits after its label, so "Cuenta: 1234567890" gives "1234567890". A shorter
     * number finds no match in that pattern. Returns only the digits, never the label.
     */
    private fun extractAccountNumber(text: String): String? {
        val patterns = listOf(
            Regex("(?:cuenta|cta|account)\\s*[:#]?\\s*(\\d{10,20})", RegexOption.IGNORE_CASE),
            Regex("n[uú]mero\\s+de\\s+cuenta[:\\s]+(\\d{10,20})", RegexOption.IGNORE_CASE),
            Regex("cuenta\\s+corriente[:\\s]+(\\d{10,20})", RegexOption.IGNORE_CASE)
        )
        
        for (pattern in patterns) {
            val match = pattern.find(text)
            if (match != null) {
                return match.groupValues[1]
            }
        }
        
        return null
    }

    /**
     * Treats each line as at most one transaction: a dd/MM/yyyy date, a lazy description, then two
     * amounts with two decimals. For example, "05/03/2024 PAGO LUZ 1.250,00 3.400,50" gives amount
     * 1250.0 and balance 3400.5. The lazy description stops before the first pair of adjacent
     * amounts.
     */
    private fun parseBcpTransactions(text: String): List<ParsedTransaction> {
        val transactions = mutableListOf<ParsedTransaction>()
        val lines = text.split("\n")
        val pattern = Regex(
            "(\\d{2}/\\d{2}/\\d{4})\\s+" +
            "(.+?)\\s+" +
            "([+-]?\\d{1,3}(?:[.,]\\d{3})*[.,]\\d{2})\\s+" +
            "([+-]?\\d{1,3}(?:[.,]\\d{3})*[.,]\\d{2})"
        )
        for (line in lines) {
            val m = pattern.find(line) ?: continue
            val dateStr = m.groupValues[1]
            val description = m.groupValues[2].trim()
            val amountStr = m.groupValues[3]
            val balanceStr = m.groupValues[4]
            val amount = parseAmount(amountStr)
            val balance = parseAmount(balanceStr)
            // A line whose amount cannot be parsed is skipped. A line whose balance cannot be
            // parsed is still kept, with a null balance.
            if (amount == null) continue
            // Unsigned amounts parse as positive, so the type here depends mostly on the
            // description keywords in detectTransactionType.
            val type = detectTransactionType(description, amount)
            transactions.add(
                ParsedTransaction(
                    date = dateStr,
                    description = description,
                    amount = amount,
                    type = type,
                    balance = balance
                )
            )
        }
        return transactions
    }

    private fun extractBmscOwnerName(text: String): String? {
        // The name runs lazily up to the first "Moneda" or "Saldo" that follows whitespace. Since
        // `.` does not cross newlines, the label and the name must share a line.
        val pattern = Regex("Cliente:\\s*(.+?)\\s+(Moneda|Saldo)", RegexOption.IGNORE_CASE)
        return pattern.find(text)?.groupValues?.get(1)?.trim()
    }

    private fun extractBmscAccountNumber(text: String): String? {
        // Keeps digits and hyphens only, so a formatted account such as "4010-123456" is returned
        // as written.
        val pattern = Regex("Nro\\.?\\s*Cuenta:\\s*([\\d-]+)", RegexOption.IGNORE_CASE)
        return pattern.find(text)?.groupValues?.get(1)?.trim()
    }

    private fun extractBmscPeriod(text: String): String? {
        // Captures the rest of the line after the label. The result can include other header text
        // that shares that line.
        val pattern = Regex("Periodo:\\s*(.+)", RegexOption.IGNORE_CASE)
        return pattern.find(text)?.groupValues?.get(1)?.trim()
    }

    private fun extractBmscCurrency(text: String): String? {
        // Only the first word character run after the label is taken, for example "Bs" or "USD".
        val pattern = Regex("Moneda:\\s*(\\w+)", RegexOption.IGNORE_CASE)
        return pattern.find(text)?.groupValues?.get(1)?.trim()
    }

    /**
     * Tries the layout suggested by the markers first, then the other BMSC layout, then the
     * generic parser. The result can still be empty if all three find nothing.
     */
    private fun parseBmscTransactions(text: String): List<ParsedTransaction> {
        val isExtractoMensual = text.contains("Extracto de Cuenta por Mes", ignoreCase = true) ||
                                text.contains("Fecha Hora Descripción", ignoreCase = true)
        var transactions = if (isExtractoMensual) {
            parseBmscExtractoMensualTransactions(text)
        } else {
            parseBmscMakroCuentaTransactions(text)
        }
        if (transactions.isEmpty()) {
            transactions = if (isExtractoMensual) {
                parseBmscMakroCuentaTransactions(text)
            } else {
                parseBmscExtractoMensualTransactions(text)
            }
        }
        if (transactions.isEmpty()) {
            return parseGenericTransactions(text)
        }
        return transactions
    }

    /**
     * Builds multi-line records. A yyyy/MM/dd line opens a record, following lines add to its
     * description, and the first line ending in three amounts (debit, credit, balance) supplies
     * its numbers. Lines that appear before the first date line are ignored.
     */
    private fun parseBmscMakroCuentaTransactions(text: String): List<ParsedTransaction> {
        val transactions = mutableListOf<ParsedTransaction>()
        val lines = text.split("\n")

        // A mutable accumulator for the record being built. It is replaced on each new date line.
        class BmscTx(
            var date: String = "",
            var description: StringBuilder = StringBuilder(),
            var debit: Double? = null,
            var credit: Double? = null,
            var balance: Double? = null
        )

        // Drops a record if either the debit or the credit never parsed, or if both are zero. A
        // positive debit wins: debit 150.00 with credit 0.00 gives -150.0 EGRESO, and debit 0.00
        // with credit 200.00 gives 200.0 INGRESO.
        fun saveTx(tx: BmscTx?) {
            if (tx == null) return
            val debit = tx.debit
            val credit = tx.credit
            if (debit != null && credit != null) {
                if (debit == 0.0 && credit == 0.0) return
                val amount = if (debit > 0) -debit else credit
                val type = if (amount > 0) TransactionType.INGRESO else TransactionType.EGRESO

                // Limpieza avanzada de descripción para eliminar prefijos residuales de entidad y código
                var description = tx.description.toString()
                // Remover prefijos de dos letras seguidos de un código, p. ej. "ET ET010 "
                description = description.replace(Regex("^[A-Z]{2}\\s+[A-Z0-9]+\\s+"), "")
                // The prefix regex is anchored at the start and runs once, so only one leading
                // prefix is removed.
                description = description.trim()

                transactions.add(
                    ParsedTransaction(
                        date = tx.date,
                        description = description,
                        amount = amount,
                        type = type,
                        balance = tx.balance
                    )
                )
            }
        }

        // The time is optional. "2024/03/05 14:22 DEPOSITO 0.00 500.00 1,200.00" gives the date
        // "2024/03/05 14:22" and the remainder "DEPOSITO 0.00 500.00 1,200.00".
        val headerPattern = Regex("^(\\d{4}/\\d{2}/\\d{2})(?:\\s+(\\d{2}:\\d{2}))?\\s+(.*)")
        // Needs exactly three trailing numbers, each ending in a separator and two digits. With
        // the remainder "DEPOSITO 0.00 500.00 1,200.00", it gives description "DEPOSITO", debit
        // 0.0, credit 500.0 and balance 1200.0.
        val amountPattern = Regex("^(.*?)\\s+([\\d,.]+[.,]\\d{2})\\s+([\\d,.]+[.,]\\d{2})\\s+([\\d,.]+[.,]\\d{2})\\s*$")
        
        var currentTx: BmscTx? = null

        for (line in lines) {
            val trimmedLine = line.trim()
            if (trimmedLine.isEmpty()) continue
            
            // Skips header, footer and promotional lines by label. It also skips page counters
            // such as "1 - 3" and any line made only of digits, dots, commas and spaces. Those
            // checks happen before any date or amount matching.
            if (trimmedLine.contains("EJECUTIVO", ignoreCase = true) ||
                trimmedLine.contains("TELEFONO:", ignoreCase = true) ||
                trimmedLine.contains("TELÉFONO", ignoreCase = true) ||
                trimmedLine.contains("CUENTA ANTERIOR", ignoreCase = true) ||
                trimmedLine.contains("SUCURSAL CUENTA", ignoreCase = true) ||
                trimmedLine.contains("FECHA HASTA", ignoreCase = true) ||
                trimmedLine.contains("FECHA DESDE", ignoreCase = true) ||
                trimmedLine.contains("PAGINA", ignoreCase = true) ||
                trimmedLine.contains("SALDO A LA FECHA", ignoreCase = true) ||
                trimmedLine.contains("Ahora la Super Makro", ignoreCase = true) ||
                trimmedLine.contains("Saldo Anterior", ignoreCase = true) ||
                trimmedLine.contains("Total Débitos", ignoreCase = true) ||
                trimmedLine.contains("Total Créditos", ignoreCase = true) ||
                trimmedLine.contains("Saldo Actual", ignoreCase = true) ||
                trimmedLine.contains("Saldo Pignorado", ignoreCase = true) ||
                trimmedLine.contains("Saldo Disponible", ignoreCase = true) ||
                trimmedLine.contains("Total ITF", ignoreCase = true) ||
                trimmedLine.contains("Saldo Bloqueado", ignoreCase = true) ||
                trimmedLine.contains("Cheques Ajenos", ignoreCase = true) ||
                trimmedLine.contains("ganar! Corre a abrir o depositar", ignoreCase = true) ||
                trimmedLine.contains("FECHA HORA TRANSACCION", ignoreCase = true) ||
                trimmedLine.contains("COD. DEP.", ignoreCase = true) ||
                trimmedLine.contains("NUM COD.BCA.", ignoreCase = true) ||
                trimmedLine.matches(Regex("^\\d+\\s*-\\s*\\d+$")) ||
                trimmedLine.matches(Regex("^[\\d.,]+\\s+[\\d.,\\s]+$"))) {
                continue
            }

            val headerMatch = headerPattern.find(trimmedLine)
            if (headerMatch != null) {
                // The previous record is flushed before the new one replaces it.
                saveTx(currentTx)
                
                val datePart = headerMatch.groupValues[1]
                val timePart = headerMatch.groupValues[2]
                val remainder = headerMatch.groupValues[3]
                
                val fullDate = if (timePart.isNotEmpty()) "$datePart $timePart" else datePart
                currentTx = BmscTx(date = fullDate)
                
                val amountMatch = amountPattern.find(remainder)
                if (amountMatch != null) {
                    currentTx.description.append(amountMatch.groupValues[1].trim())
                    currentTx.debit = parseAmount(amountMatch.groupValues[2])
                    currentTx.credit = parseAmount(amountMatch.groupValues[3])
                    currentTx.balance = parseAmount(amountMatch.groupValues[4])
                } else {
                    currentTx.description.append(remainder.trim())
                }
            } else if (currentTx != null) {
                val amountMatch = amountPattern.find(trimmedLine)
                // Only the first amount line after the header fills in the numbers. Later lines
                // that look like amounts are appended to the description as plain text.
                if (amountMatch != null && currentTx.debit == null) {
                    currentTx.description.append(" ").append(amountMatch.groupValues[1].trim())
                    currentTx.debit = parseAmount(amountMatch.groupValues[2])
                    currentTx.credit = parseAmount(amountMatch.groupValues[3])
                    currentTx.balance = parseAmount(amountMatch.groupValues[4])
                } else {
                    currentTx.description.append(" ").append(trimmedLine)
                }
            }
        }
        
        // Flushes the last record, which no following date line would otherwise trigger.
        saveTx(currentTx)
        Log.d("PdfStatementParser", "BMSC MAKRO CUENTA parsed ${transactions.size} transactions")
        return transactions
    }

    /**
     * Parses the monthly layout. A dd/MM/yyyy date with a time opens a record, and the last two
     * numbers on a line give the signed amount and the balance. If the header line already ends
     * with the numbers, the record is saved at once. Otherwise the description is gathered across
     * lines until a line with numbers closes it.
     */
    private fun parseBmscExtractoMensualTransactions(text: String): List<ParsedTransaction> {
        val transactions = mutableListOf<ParsedTransaction>()
        val lines = text.split("\n")
        var currentDate: String? = null
        var descriptionBuilder = StringBuilder()
        var foundTxDate = false
        
        // Seconds are optional, so both "14:22" and "14:22:05" are accepted and kept in the stored
        // date.
        val txHeaderPattern = Regex("(\\d{2}/\\d{2}/\\d{4})\\s+(\\d{2}:\\d{2}(?::\\d{2})?)")
        // The amount keeps its sign, which alone decides the type. "+150,00 1.350,50" gives 150.0
        // INGRESO with balance 1350.5, and "-20.5 980.00" gives -20.5 EGRESO.
        val amountPattern = Regex("([+-]?[\\d,.]+[.,]\\d{1,2})\\s+([\\d,.]+[.,]\\d{1,2})\\s*$")
        
        for (line in lines) {
            // Non-breaking spaces are replaced so that the `\s` in the patterns matches them.
            var trimmedLine = line.replace('\u00A0', ' ').trim()
            if (trimmedLine.isEmpty()) continue
            
            // Header and footer lines are skipped before matching, so their dates or numbers can
            // never open or close a record.
            if (trimmedLine.startsWith("Extracto de Cuenta") ||
                trimmedLine.startsWith("Nro. Cuenta:") ||
                trimmedLine.startsWith("Cliente:") ||
                trimmedLine.startsWith("Saldo Inicial:") ||
                trimmedLine.startsWith("Fecha Consulta") ||
                trimmedLine.contains("Fecha Hora Descripción") ||
                trimmedLine.startsWith("Esta información está sujeta") ||
                trimmedLine.contains("Esta informaci") ||
                trimmedLine.startsWith("Página ") ||
                trimmedLine.startsWith("Página ") ||
                trimmedLine.startsWith("Resumen de Saldos") ||
                trimmedLine.startsWith("Variación de Saldos") ||
                trimmedLine.startsWith("Principales Movimientos") ||
                trimmedLine.startsWith("Distribución por Categoría") ||
                trimmedLine.startsWith("Observaciones y Recomendaciones")) {
                continue
            }
            
            val headerMatch = txHeaderPattern.find(trimmedLine)
            if (headerMatch != null) {
                // A record still open when the next date appears gets one more chance. Its
                // gathered text is searched for trailing numbers, and if none are found, that
                // record is discarded.
                if (foundTxDate && currentDate != null) {
                    val descFromLine = descriptionBuilder.toString()
                    val amountMatchFromLine = amountPattern.find(descFromLine)
                    if (amountMatchFromLine != null) {
                        val amountStrFromLine = amountMatchFromLine.groupValues[1]
                        val balanceStrFromLine = amountMatchFromLine.groupValues[2]
                        // The description is the gathered text before the numbers, without the
                        // amount and balance.
                        val descriptionOnly = descFromLine.substring(0, amountMatchFromLine.range.first).trim()
                        val amountFromLine = parseAmount(amountStrFromLine)
                        val balanceFromLine = parseAmount(balanceStrFromLine)
                        
                        if (amountFromLine != null) {
                            val typeFromLine = if (amountFromLine > 0) TransactionType.INGRESO else TransactionType.EGRESO
                            transactions.add(
                                ParsedTransaction(
                                    date = currentDate,
                                    description = descriptionOnly,
                                    amount = amountFromLine,
                                    type = typeFromLine,
                                    balance = balanceFromLine
                                )
                            )
                        }
                    }
                }
                
                currentDate = "${headerMatch.groupValues[1]} ${headerMatch.groupValues[2]}"
                foundTxDate = true
                
                // Everything after the time is treated as the start of the description or as a
                // complete single-line record.
                val remainingLine = trimmedLine.substring(headerMatch.range.last + 1)
                val amountMatch = amountPattern.find(remainingLine)
                if (amountMatch != null) {
                    val descriptionOnly = remainingLine.substring(0, amountMatch.range.first).trim()
                    val amountStr = amountMatch.groupValues[1]
                    val balanceStr = amountMatch.groupValues[2]
                    val amount = parseAmount(amountStr)
                    val balance = parseAmount(balanceStr)
                    
                    if (amount != null) {
                        val type = if (amount > 0) TransactionType.INGRESO else TransactionType.EGRESO
                        transactions.add(
                            ParsedTransaction(
                                date = currentDate,
                                description = descriptionOnly,
                                amount = amount,
                                type = type,
                                balance = balance
                            )
                        )
                    }
                    // A record finished on its own header line leaves no open state behind.
                    foundTxDate = false
                    currentDate = null
                    descriptionBuilder = StringBuilder()
                } else {
                    // A fresh builder is created for each record, so text from an earlier record
                    // cannot leak into this one.
                    descriptionBuilder = StringBuilder()
                    descriptionBuilder.append(remainingLine.trim())
                    foundTxDate = true
                }
            } else {
                // Lines that arrive while no record is open are ignored.
                if (foundTxDate) {
                    val amountMatch = amountPattern.find(trimmedLine)
                    if (amountMatch != null) {
                        val amountStr = amountMatch.groupValues[1]
                        val balanceStr = amountMatch.groupValues[2]
                        val matchStart = amountMatch.range.first
                        
                        // If the numbers start at index 0, the line carries only amounts and adds
                        // nothing to the description.
                        if (matchStart > 0) {
                            descriptionBuilder.append(" ").append(trimmedLine.substring(0, matchStart).trim())
                        }
                        
                        val amount = parseAmount(amountStr)
                        val balance = parseAmount(balanceStr)
                        
                        // Both the amount and the date are required. The state is reset below
                        // whether or not the record was added.
                        if (amount != null && currentDate != null) {
                            val finalDescription = descriptionBuilder.toString().trim()
                            val type = if (amount > 0) TransactionType.INGRESO else TransactionType.EGRESO
                            transactions.add(
                                ParsedTransaction(
                                    date = currentDate,
                                    description = finalDescription,
                                    amount = amount,
                                    type = type,
                                    balance = balance
                                )
                            )
                        }
                        
                        foundTxDate = false
                        currentDate = null
                        descriptionBuilder = StringBuilder()
                    } else {
                        // A line with no trailing numbers is treated as more description text.
                        descriptionBuilder.append(" ").append(trimmedLine)
                    }
                }
            }
        }
        
        Log.d("PdfStatementParser", "BMSC parsed ${transactions.size} transactions")
        return transactions
    }

    /**
     * Takes at most one transaction per line: a dd/MM/yyyy date, a lazy description and the first
     * two-decimal amount after it. Balance is not read. Descriptions of three characters or fewer
     * are dropped.
     */
    private fun parseGenericTransactions(text: String): List<ParsedTransaction> {
        val transactions = mutableListOf<ParsedTransaction>()
        val lines = text.split("\n")
        val pattern = Regex("(\\d{2}/\\d{2}/\\d{4})\\s+(.+?)\\s+([+-]?\\d{1,3}(?:[.,]\\d{3})*[.,]\\d{2})")
        
        for (line in lines) {
            val match = pattern.find(line)
            if (match != null) {
                val date = match.groupValues[1]
                val description = match.groupValues[2].trim()
                val amountStr = match.groupValues[3]
                val amount = parseAmount(amountStr)
                if (amount != null && description.length > 3) {
                    val type = detectTransactionType(description, amount)
                    // The arguments are positional (date, description, amount, type), so any other
                    // ParsedTransaction fields keep their defaults.
                    transactions.add(ParsedTransaction(date, description, amount, type))
                }
            }
        }
        
        return transactions
    }
    
    /**
     * The rightmost separator is taken as the decimal point. "1.234,56" and "1,234.56" both give
     * 1234.56, "12,50" gives 12.5 and "-20.50" gives -20.5. Several dots with no comma, as in
     * "1.234.567", give null.
     */
    private fun parseAmount(amountStr: String): Double? {
        return try {
            // Limpiar el string removiendo espacios
            var cleanStr = amountStr.trim().replace(" ", "")
            
            // Determinar formato: si tiene . y , juntos, determinar cuál es decimal
            if (cleanStr.contains(".") && cleanStr.contains(",")) {
                val lastDotIndex = cleanStr.lastIndexOf('.')
                val lastCommaIndex = cleanStr.lastIndexOf(',')
                
                // El que esté más a la derecha es el separador decimal
                if (lastDotIndex > lastCommaIndex) {
                    // Formato: 1,234.56 (US) - punto es decimal
                    cleanStr = cleanStr.replace(",", "")
                } else {
                    // Formato: 1.234,56 (EU) - coma es decimal
                    cleanStr = cleanStr.replace(".", "").replace(",", ".")
                }
            } else if (cleanStr.contains(",")) {
                // Solo coma: asumir es decimal -> 1234,56
                cleanStr = cleanStr.replace(",", ".")
            } // else: cleanStr.contains(".") solo, ya está en formato decimal
            
            // Text that is not numeric yields null instead of an exception.
            cleanStr.toDoubleOrNull()
        } catch (e: Exception) {
            null
        }
    }
    
    /**
     * The order of checks decides the result. A positive amount with an income keyword is INGRESO,
     * so "PAGO SUELDO" at 100.0 is INGRESO even though it contains "pago". Any negative amount is
     * EGRESO. Then an expense keyword gives EGRESO and "saldo" gives SALDO. Otherwise the sign
     * decides, and zero falls to EGRESO.
     */
    private fun detectTransactionType(description: String, amount: Double): TransactionType {
        val lowerDesc = description.lowercase()
        
        val incomeKeywords = listOf(
            "deposito", "depósito", "abono", "transferencia recibida",
            "sueldo", "salario", "ingreso", "cobro"
        )
        
        val expenseKeywords = listOf(
            "retiro", "pago", "compra", "debito", "débito",
            "transferencia enviada", "cajero", "atm"
        )
        
        // Si el monto es positivo Y tiene palabras clave de INGRESO, es INGRESO
        if (amount > 0 && incomeKeywords.any { lowerDesc.contains(it) }) {
            return TransactionType.INGRESO
        }
        // Si el monto es negativo, siempre es EGRESO
        if (amount < 0) {
            return TransactionType.EGRESO
        }
        // Verificar palabras clave de egreso
        if (expenseKeywords.any { lowerDesc.contains(it) }) {
            return TransactionType.EGRESO
        }
        
        return if (lowerDesc.contains("saldo")) {
            TransactionType.SALDO
        } else {
            if (amount > 0) TransactionType.INGRESO else TransactionType.EGRESO
        }
    }
    /**
     * Returns 64 lowercase hex characters. Java's formatter adds 256 to negative bytes, so each
     * byte always becomes exactly two digits.
     */
    private fun calculateSHA256(bytes: ByteArray): String {
        val digest = java.security.MessageDigest.getInstance("SHA-256")
        val hashBytes = digest.digest(bytes)
        return hashBytes.joinToString("") { "%02x".format(it) }
    }
}
