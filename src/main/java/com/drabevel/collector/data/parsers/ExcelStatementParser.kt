/*
 * Turns the first sheet of an .xlsx statement, opened through a content Uri, into a list of
 * ParsedTransaction records. parseExcelStatement drives the whole process: it reads the file into
 * memory and hashes the raw bytes, then gets header columns from detectColumnStructure and the
 * first data row from findDataStartRow. Each row's cells are then turned into text by
 * getCellValue, the amounts are parsed by parseAmount, and the type is chosen by
 * detectTransactionType. After the loop it guesses the bank from the descriptions and hashes the
 * kept rows. Any exception outside the per-row loop makes the whole call return null.
 */
package com.drabevel.collector.data.parsers

import android.content.Context
import android.net.Uri
import com.drabevel.collector.data.models.ParsedTransaction
import com.drabevel.collector.data.models.TransactionType
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Locale
import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.ss.usermodel.DateUtil
import org.apache.poi.ss.usermodel.Row
import org.apache.poi.ss.usermodel.Sheet
import org.apache.poi.xssf.usermodel.XSSFWorkbook

/**
 * Parser para extracto de cuenta bancaria en formato Excel (.xlsx)
 *
 * Formato Típico:
 * - Columnas: Fecha | Descripción | Monto | Saldo
 * - Primera fila: Encabezados
 * - Filas siguientes: Transacciones
 */
class ExcelStatementParser(private val context: Context) {

    /**
     * fileHash covers the raw file bytes, while contentHash covers only the date, description and
     * amount of the kept rows; parseExcelStatement always sets accountNumber to null.
     */
    data class ExcelParseResult(
        val transactions: List<ParsedTransaction>,
        val bankName: String?,
        val accountNumber: String?,
        val fileHash: String,
        val contentHash: String,
        val sheetName: String
    )

    fun parseExcelStatement(uri: Uri): ExcelParseResult? {
        return try {
            val inputStream: InputStream = context.contentResolver.openInputStream(uri)
                ?: return null

            // The file is read once into a byte array so that the same bytes feed both the SHA-256
            // and the workbook; the whole file is held in memory.
            val fileBytes = inputStream.use { it.readBytes() }
            val fileHash = fileBytes.calculateSHA256()

            val workbook = XSSFWorkbook(ByteArrayInputStream(fileBytes))
            // Only the sheet at index 0 is read; a workbook with no sheets throws here, and the
            // outer catch turns that into null.
            val sheet = workbook.getSheetAt(0) // Primera hoja
            val sheetName = sheet.sheetName

            val transactions = mutableListOf<ParsedTransaction>()
            val columnMap = detectColumnStructure(sheet)

            // Buscar fila de inicio de datos (saltar encabezados)
            val startRow = findDataStartRow(sheet)

            for (rowIndex in startRow..sheet.lastRowNum) {
                val row = sheet.getRow(rowIndex) ?: continue

                try {
                    // detectColumnStructure always fills date, description, amount and balance, so
                    // these elvis fallbacks are not reached from this caller.
                    val dateStr = getCellValue(row, columnMap["date"] ?: 0)
                    val descStr = getCellValue(row, columnMap["description"] ?: 1)
                    val amountStr = getCellValue(row, columnMap["amount"] ?: 2)
                    // A missing balance cell gives "", which parseAmount turns into null, so the
                    // transaction's balance is null.
                    val balanceStr = getCellValue(row, columnMap["balance"])

                    // Validar que no sea una fila vacía
                    if (dateStr.isNullOrBlank() || descStr.isNullOrBlank() || amountStr.isNullOrBlank()) {
                        continue
                    }

                    val amount = parseAmount(amountStr)
                    val balance = parseAmount(balanceStr)

                    // Rows whose amount text does not parse as a number are dropped without any
                    // notice.
                    if (amount != null) {
                        val transaction = ParsedTransaction(
                            date = dateStr,
                            description = descStr,
                            amount = amount,
                            type = detectTransactionType(descStr, amount),
                            balance = balance
                        )
                        transactions.add(transaction)
                    }

                } catch (e: Exception) {
                    // Ignorar filas con error de parseo
                    continue
                }
            }

            workbook.close()

            val bankName = detectBankFromTransactions(transactions)
            // Rows are joined as date:description:amount with "|" between them, and the amount
            // uses Double.toString, so -50 becomes "-50.0"; two files with the same kept rows in
            // the same order get the same contentHash even when their bytes differ.
            val contentHash = transactions.joinToString("|") {
                "${it.date}:${it.description}:${it.amount}"
            }.toByteArray(Charsets.UTF_8).calculateSHA256()

            ExcelParseResult(
                transactions = transactions,
                bankName = bankName,
                accountNumber = null,
                fileHash = fileHash,
                contentHash = contentHash,
                sheetName = sheetName
            )

        } catch (e: Exception) {
            // Failures are only printed; callers see only the null result.
            e.printStackTrace()
            null
        }
    }

    /**
     * Detecta la estructura de columnas
     */
    private fun detectColumnStructure(sheet: Sheet): Map<String, Int> {
        // Header cells are matched by lowercase substring. For date the first match is kept, but a
        // later match for description, amount or balance overwrites an earlier one. Only the first
        // matching branch of the when applies to each cell.
        val columnMap = mutableMapOf<String, Int>()

        // Buscar en las primeras 5 filas
        for (rowIndex in 0..minOf(4, sheet.lastRowNum)) {
            val row = sheet.getRow(rowIndex) ?: continue

            for (cellIndex in 0 until row.lastCellNum) {
                val cell = row.getCell(cellIndex) ?: continue
                val cellValue = cell.toString().lowercase()

                when {
                    cellValue.contains("fecha") && !columnMap.containsKey("date") ->
                        columnMap["date"] = cellIndex
                    cellValue.contains("descripci") || cellValue.contains("detalle") ||
                            cellValue.contains("glosa") ->
                        columnMap["description"] = cellIndex
                    cellValue.contains("monto") || cellValue.contains("importe") ||
                            cellValue.contains("amount") ->
                        columnMap["amount"] = cellIndex
                    cellValue.contains("saldo") || cellValue.contains("balance") ->
                        columnMap["balance"] = cellIndex
                }
            }

            // Si encontramos todas las columnas principales, salir
            if (columnMap.containsKey("date") &&
                columnMap.containsKey("description") &&
                columnMap.containsKey("amount")) {
                // The scan stops after the first row that completes date, description and amount;
                // balance is not needed for the early exit.
                break
            }
        }

        // Valores por defecto si no se encuentran
        if (!columnMap.containsKey("date")) columnMap["date"] = 0
        if (!columnMap.containsKey("description")) columnMap["description"] = 1
        if (!columnMap.containsKey("amount")) columnMap["amount"] = 2
        // Columns 0 to 3 are assumed for any header that was not found, so balance reads column 3
        // even when no header names it.
        if (!columnMap.containsKey("balance")) columnMap["balance"] = 3

        return columnMap
    }

    /**
     * Encuentra la fila donde empiezan los datos
     */
    private fun findDataStartRow(sheet: Sheet): Int {
        // Up to eleven rows (0 to 10) are checked, and only in column 0. The regex must match the
        // whole text, so "5/3/24" and "05-03-2024" qualify but "05/03/2024 10:00" does not.
        for (rowIndex in 0..minOf(10, sheet.lastRowNum)) {
            val row = sheet.getRow(rowIndex) ?: continue
            val firstCell = row.getCell(0) ?: continue
            val cellValue = firstCell.toString()

            // Si contiene una fecha (dd/mm/yyyy o dd-mm-yyyy)
            if (cellValue.matches(Regex("\\d{1,2}[/-]\\d{1,2}[/-]\\d{2,4}"))) {
                return rowIndex
            }
        }
        // The fallback assumes exactly one header row.
        return 1 // Por defecto, empezar desde la segunda fila
    }

    /**
     * Obtiene el valor de una celda como String
     */
    private fun getCellValue(row: Row, columnIndex: Int?): String {
        if (columnIndex == null) return ""
        val cell = row.getCell(columnIndex) ?: return ""

        return when (cell.cellType) {
            CellType.STRING -> cell.stringCellValue
            CellType.NUMERIC -> {
                if (DateUtil.isCellDateFormatted(cell)) {
                    // Convertir fecha de Excel a String
                    val date = cell.dateCellValue
                    // Date-formatted numeric cells are rendered as dd/MM/yyyy in the device's
                    // default locale, and this text becomes the transaction date.
                    SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date)
                } else {
                    // Número
                    cell.numericCellValue.toString()
                }
            }
            CellType.BOOLEAN -> cell.booleanCellValue.toString()
            CellType.FORMULA -> {
                try {
                    // A formula with a text result throws when read as numeric, so the code falls
                    // back to the string value.
                    cell.numericCellValue.toString()
                } catch (e: Exception) {
                    cell.stringCellValue
                }
            }
            else -> ""
        }
    }

    /**
     * Parsea un monto
     */
    private fun parseAmount(amountStr: String): Double? {
        return try {
            // The removal of currency marks is case-sensitive and only removes "Bs", "BOB" and
            // "$"; a leading minus sign is kept.
            var cleaned = amountStr.trim()
                .replace(" ", "")
                .replace("Bs", "")
                .replace("BOB", "")
                .replace("$", "")

            // Manejar formato europeo (1.234,56) vs americano (1,234.56)
            // Si tiene punto y coma, determinar cuál es el separador decimal
            if (cleaned.contains(".") && cleaned.contains(",")) {
                // Si el punto está después de la coma, es formato americano
                if (cleaned.lastIndexOf(".") > cleaned.lastIndexOf(",")) {
                    // This branch handles "1,234.56": the last dot comes after the last comma, so
                    // commas are thousands separators and the result is "1234.56". In the other
                    // branch, "1.234,56" becomes "1234.56".
                    cleaned = cleaned.replace(",", "")
                } else {
                    // Formato europeo: punto = miles, coma = decimal
                    cleaned = cleaned.replace(".", "").replace(",", ".")
                }
            } else if (cleaned.contains(",") && cleaned.indexOf(",") > cleaned.length - 4) {
                // Si hay coma y está cerca del final (posición de decimales), es europeo
                cleaned = cleaned.replace(",", ".")
            } else if (cleaned.contains(",")) {
                // Si hay coma pero no está al final, probablemente es separador de miles
                cleaned = cleaned.replace(",", "")
            }

            cleaned.toDoubleOrNull()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Detecta el tipo de transacción
     */
    private fun detectTransactionType(description: String, amount: Double): TransactionType {
        val lowerDesc = description.lowercase()

        val incomeKeywords = listOf(
            "deposito", "depósito", "abono", "transferencia recibida",
            "sueldo", "salario", "ingreso", "cobro", "acreditacion"
        )

        val expenseKeywords = listOf(
            "retiro", "pago", "compra", "debito", "débito",
            "transferencia enviada", "cajero", "atm", "cargo"
        )

        // Branch order decides the result. A negative amount is always EGRESO. A positive amount
        // is INGRESO if the text has an income keyword, otherwise EGRESO on an expense keyword,
        // SALDO on "saldo", and INGRESO as the default. For example, +100 "pago de sueldo" gives
        // INGRESO, while +100 "pago" gives EGRESO. A zero amount with no keyword gives EGRESO.
        return when {
            amount > 0 && incomeKeywords.any { lowerDesc.contains(it) } -> TransactionType.INGRESO
            amount < 0 -> TransactionType.EGRESO
            expenseKeywords.any { lowerDesc.contains(it) } -> TransactionType.EGRESO
            lowerDesc.contains("saldo") -> TransactionType.SALDO
            amount > 0 -> TransactionType.INGRESO
            else -> TransactionType.EGRESO
        }
    }

    /**
     * Intenta detectar el banco desde las transacciones
     */
    private fun detectBankFromTransactions(transactions: List<ParsedTransaction>): String? {
        // All descriptions are joined and lowercased, and the first branch whose substring appears
        // wins; an empty list gives an empty string and so null.
        val allDescriptions = transactions.joinToString(" ") { it.description }.lowercase()

        return when {
            allDescriptions.contains("bcp") -> "BCP"
            allDescriptions.contains("bnb") -> "BNB"
            allDescriptions.contains("bmsc") || allDescriptions.contains("mercantil") -> "BMSC"
            allDescriptions.contains("banco sol") -> "Banco Sol"
            allDescriptions.contains("ganadero") -> "Banco Ganadero"
            allDescriptions.contains("fassil") -> "Banco Fassil"
            allDescriptions.contains("unión") -> "Banco Unión"
            allDescriptions.contains("fie") -> "Banco FIE"
            allDescriptions.contains("bisa") -> "Banco BISA"
            allDescriptions.contains("económico") -> "Banco Económico"
            else -> null
        }
    }

    private fun ByteArray.calculateSHA256(): String {
        val bytes = MessageDigest.getInstance("SHA-256").digest(this)
        // Each digest byte is written as two lowercase hex digits, giving a 64-character string.
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
