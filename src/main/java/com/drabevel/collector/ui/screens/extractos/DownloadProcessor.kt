/*
 * Finds PDF and .xlsx files at the top level of the public Downloads folder, parses each one into
 * a BankStatement, and hands any it has not seen before to DownloadObserverService.
 * processDownloads runs the loop on the IO dispatcher. parsePdf or parseExcel builds a statement
 * only when the file yields movements and matchesFormat accepts it. The statement's file and
 * content hashes are then checked against those held in the service's memory and in the database.
 * Only statements that addProcessedStatement accepts count as new, and ScanResult carries the
 * counts back.
 */
package com.drabevel.collector.ui.screens.extractos

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.util.Log
import com.drabevel.collector.data.database.ScoringDatabase
import com.drabevel.collector.data.models.BankStatement
import com.drabevel.collector.data.models.ParsedTransaction
import com.drabevel.collector.data.models.StatementSourceType
import com.drabevel.collector.data.parsers.BankFormat
import com.drabevel.collector.data.parsers.BankStatementFormats
import com.drabevel.collector.data.parsers.ExcelStatementParser
import com.drabevel.collector.data.parsers.PdfStatementParser
import com.drabevel.collector.data.repository.ScoringRepository
import com.drabevel.collector.service.DownloadObserverService
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Formatos de extracto que se reconocen al escanear la carpeta de descargas.
 */
fun getAllParsers(): List<BankFormat> = BankStatementFormats.ALL_FORMATS

/**
 * Busca extractos (PDF y Excel) en la carpeta pública de Descargas y deja los nuevos en la memoria
 * de DownloadObserverService, de donde ExtractosViewModel los toma.
 */
class DownloadProcessor(private val context: Context) {

    /**
     * filesScanned also includes files skipped as already known and files that
     * addProcessedStatement turned down. Neither group is counted anywhere else, so the other
     * three fields need not add up to it.
     */
    data class ScanResult(
        val filesScanned: Int,
        val newStatements: Int,
        val newTransactions: Int,
        val unrecognizedFiles: Int,
    ) {
        /**
         * The zero-files case is tested first, so "no new" covers scans with only duplicates or
         * only unrecognized files. For example, 5 files with 2 unrecognized and 3 already known
         * gives "No hay extractos nuevos en Descargas (5 archivos revisados, 2 no reconocidos)".
         */
        fun getSummary(): String = when {
            filesScanned == 0 -> "No se encontraron archivos PDF o Excel en Descargas"
            newStatements == 0 -> "No hay extractos nuevos en Descargas ($filesScanned archivos revisados, " +
                "$unrecognizedFiles no reconocidos)"
            else -> "Se agregaron $newStatements extractos con $newTransactions transacciones " +
                "($filesScanned archivos revisados, $unrecognizedFiles no reconocidos)"
        }
    }

    suspend fun processDownloads(parsers: List<BankFormat>): ScanResult = withContext(Dispatchers.IO) {
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // listFiles returns null when the folder is missing or unreadable, and orEmpty turns that
        // into a scan with filesScanned = 0. Subfolders are not entered, and .xls files are not
        // matched.
        val files = downloads.listFiles()
            ?.filter { it.isFile && (it.extension.equals("pdf", true) || it.extension.equals("xlsx", true)) }
            .orEmpty()

        // Hashes of statements already taken, in this session or stored in earlier ones.
        val known = DownloadObserverService.getProcessedStatements().flatMap { listOf(it.fileHash, it.contentHash) } +
            ScoringRepository(ScoringDatabase.getDatabase(context)).getAllStatements().first()
                .flatMap { listOf(it.fileHash, it.contentHash) }

        var newStatements = 0
        var newTransactions = 0
        var unrecognized = 0
        for (file in files) {
            // Any exception from either parser is logged and the file counts as unrecognized, so
            // one broken file does not stop the scan.
            val statement = try {
                if (file.extension.equals("pdf", true)) parsePdf(file, parsers) else parseExcel(file, parsers)
            } catch (e: Exception) {
                Log.e("DownloadProcessor", "Error leyendo ${file.name}", e)
                null
            }
            when {
                statement == null -> unrecognized++
                statement.fileHash in known || statement.contentHash in known -> Unit
                // known is built once before the loop, so two identical files in one scan both
                // pass the hash check. Whether the second one counts depends on what
                // addProcessedStatement returns, and a false return adds to no counter.
                DownloadObserverService.addProcessedStatement(statement) -> {
                    newStatements++
                    newTransactions += statement.transactions.size
                }
            }
        }
        ScanResult(files.size, newStatements, newTransactions, unrecognized)
    }

    /**
     * Returns null, which counts as unrecognized, when the parser gives nothing, when only "DEBUG"
     * rows come back, or when no format matches the text or bank name. The id is the content hash.
     */
    private fun parsePdf(file: File, parsers: List<BankFormat>): BankStatement? {
        val result = PdfStatementParser(context).parsePdfStatement(Uri.fromFile(file)) ?: return null
        // The parser returns a single "DEBUG" row when it finds no movements.
        val transactions = result.transactions.filter { it.reference != "DEBUG" }
        if (transactions.isEmpty() || !matchesFormat(result.text, result.bankName, parsers)) return null

        val tampered = ExtractosViewModel.detectTampering(result)
        return BankStatement(
            id = result.contentHash,
            sourceType = if (result.isFormatVerified) StatementSourceType.PDF_SIMPLE else StatementSourceType.PDF_UNVERIFIED,
            bankName = result.bankName ?: "Desconocido",
            accountNumber = result.accountNumber,
            filePath = file.absolutePath,
            fileName = file.name,
            fileHash = result.fileHash,
            contentHash = result.contentHash,
            downloadTimestamp = file.lastModified(),
            creationDate = result.creationDate,
            modificationDate = result.modificationDate,
            transactions = transactions,
            wasModified = tampered,
            confidenceScore = ExtractosViewModel.calculateConfidence(result).toFloat(),
            ownerName = result.ownerName,
        )
    }

    /**
     * An Excel result carries no page text, so the matching text is built from the sheet name plus
     * every transaction description. The dates stay null and the confidence comes from
     * excelConfidence.
     */
    private fun parseExcel(file: File, parsers: List<BankFormat>): BankStatement? {
        val result = ExcelStatementParser(context).parseExcelStatement(Uri.fromFile(file)) ?: return null
        val text = result.sheetName + " " + result.transactions.joinToString(" ") { it.description }
        if (result.transactions.isEmpty() || !matchesFormat(text, result.bankName, parsers)) return null

        return BankStatement(
            id = result.contentHash,
            sourceType = StatementSourceType.EXCEL,
            bankName = result.bankName ?: "Desconocido",
            accountNumber = result.accountNumber,
            filePath = file.absolutePath,
            fileName = file.name,
            fileHash = result.fileHash,
            contentHash = result.contentHash,
            downloadTimestamp = file.lastModified(),
            creationDate = null,
            modificationDate = null,
            transactions = result.transactions,
            confidenceScore = excelConfidence(result.bankName, result.transactions),
        )
    }

    /**
     * A format matches when any of its keywords occurs in the lower-cased text, or when bankName
     * equals its identifier or display name ignoring case. contains is case-sensitive, so a
     * keyword with capitals never matches. A null bankName matches no name, and an empty parsers
     * list rejects every file.
     */
    private fun matchesFormat(text: String, bankName: String?, parsers: List<BankFormat>): Boolean {
        val lower = text.lowercase()
        return parsers.any { format ->
            format.detectionKeywords.any { lower.contains(it) } ||
                bankName.equals(format.identifier, true) || bankName.equals(format.displayName, true)
        }
    }

    // The penalties ExtractosViewModel.calculateConfidence gives a PDF of unverified format.
    private fun excelConfidence(bankName: String?, transactions: List<ParsedTransaction>): Float =
        ((65.0 - (if (bankName == null) 20.0 else 0.0) - (if (transactions.size < 10) 15.0 else 0.0)) / 100.0).toFloat()
}
