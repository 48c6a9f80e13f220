/*
 * Builds the bank statement list for the extractos screen. On creation it loads statements held by
 * DownloadObserverService and those in the local database into ExtractoManager, saving the
 * in-memory ones to the database on the way. It also keeps saving any fraud alerts that the
 * manager's validation emits. User-picked PDFs are checked for age, copied into app storage,
 * parsed, scored, saved and then added to the manager. Remove and clear calls update the manager
 * straight away and the database on the IO dispatcher, while isProcessing and errorMessage report
 * progress and failures to the UI.
 */
package com.drabevel.collector.ui.screens.extractos

import android.app.Application
import android.database.Cursor
import android.net.Uri
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.drabevel.collector.data.database.ScoringDatabase
import com.drabevel.collector.data.models.BankStatement
import com.drabevel.collector.data.models.StatementSourceType
import com.drabevel.collector.data.parsers.PdfStatementParser
import com.drabevel.collector.data.repository.ScoringRepository
import com.drabevel.collector.domain.extractos.ExtractoManager
import com.drabevel.collector.service.DownloadObserverService
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class ExtractosViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        /**
         * A picked file is rejected when its last_modified value is more than this many whole
         * minutes before now.
         */
        private const val MAX_FILE_AGE_MINUTES = 30L

        /**
         * Flags a PDF as altered when its modification date is more than 60,000 ms after its
         * creation date, or when its producer string contains any listed name, ignoring case. If
         * either date is missing, the date check is skipped. For example, creation 0 and
         * modification 90,000 gives true, while 45,000 falls through to the producer check.
         */
        internal fun detectTampering(result: PdfStatementParser.PdfParseResult): Boolean {
            if (result.creationDate != null && result.modificationDate != null) {
                val diff = result.modificationDate - result.creationDate
                if (diff > 60_000) {
                    return true
                }
            }

            val producerBlacklist = listOf(
                "Microsoft Word",
                "PhantomPDF",
                "Acrobat Distiller",
                "LibreOffice",
                "Canva",
                "Photoshop",
            )

            val producer = result.producer
            if (producer != null) {
                for (blacklisted in producerBlacklist) {
                    if (producer.contains(blacklisted, ignoreCase = true)) {
                        return true
                    }
                }
            }

            return false
        }

        /**
         * Returns a score from 0.0 to 1.0 by subtracting penalties from 100. For example, an
         * unverified format with 5 transactions gives 100 - 35 - 15 = 50, which returns 0.5. All
         * four penalties add up to exactly 100, so the result bottoms out at 0.0.
         */
        internal fun calculateConfidence(result: PdfStatementParser.PdfParseResult): Double {
            var confidence = 100.0

            if (!result.isFormatVerified) {
                confidence -= 35.0
            }

            if (result.bankName == null) {
                confidence -= 20.0
            }

            // Any list with fewer than 10 rows is penalised, including an empty one.
            if (result.transactions.size < 10) {
                confidence -= 15.0
            }

            if (detectTampering(result)) {
                confidence -= 30.0
            }

            return confidence.coerceIn(0.0, 100.0) / 100.0
        }
    }

    private val database = ScoringDatabase.getDatabase(application)
    internal val repository = ScoringRepository(database)
    private val extractoManager = ExtractoManager()
    private val pdfParser = PdfStatementParser(application)

    val bankGroups = extractoManager.bankGroups
    val validation = extractoManager.validation

    /**
     * Starts as true so the screen shows loading until the init load below finishes.
     */
    private val _isProcessing = MutableStateFlow(true)
    val isProcessing: StateFlow<Boolean> = _isProcessing.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    init {
        // Session statements are saved before the database is read, so the read below returns them
        // again and they reach addStatement a second time.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val sessionStatements = DownloadObserverService.getProcessedStatements()
                for (statement in sessionStatements) {
                    extractoManager.addStatement(statement)
                    repository.saveStatement(statement)
                }

                // first() takes a single snapshot of the stored rows instead of observing later
                // changes.
                val persistedStatements = repository.getAllStatements().first()
                for (entity in persistedStatements) {
                    // ownerName is not passed here, so reloaded statements get the constructor's
                    // default owner name.
                    val statement = BankStatement(
                        id = entity.id,
                        sourceType = entity.sourceType,
                        bankName = entity.bankName,
                        accountNumber = entity.accountNumber,
                        transactions = entity.transactions,
                        filePath = entity.filePath,
                        fileName = entity.fileName,
                        fileHash = entity.fileHash,
                        contentHash = entity.contentHash,
                        downloadTimestamp = entity.downloadTimestamp,
                        creationDate = entity.creationDate,
                        modificationDate = entity.modificationDate,
                        wasModified = entity.wasModified,
                        confidenceScore = entity.confidenceScore,
                    )
                    extractoManager.addStatement(statement)
                }
            } catch (e: Exception) {
                Log.e("ExtractosViewModel", "Error cargando extractos", e)
            } finally {
                // Runs even when loading fails, so the loading state always ends.
                _isProcessing.value = false
            }
        }

        // Runs on the default dispatcher of viewModelScope and keeps collecting for the life of
        // the ViewModel. A null result or an empty alert list stores nothing.
        viewModelScope.launch {
            validation.collect { result ->
                val alerts = result?.fraudAlerts ?: return@collect
                if (alerts.isNotEmpty()) {
                    repository.saveFraudAlerts(alerts)
                }
            }
        }
    }

    /**
     * Files are processed one after another under a single isProcessing flag for the whole batch.
     * processSinglePDF records its own failures, and each failure overwrites errorMessage, so only
     * the last message stays visible.
     */
    fun processSelectedPDFs(uris: List<Uri>) {
        viewModelScope.launch(Dispatchers.IO) {
            _isProcessing.value = true
            _errorMessage.value = null

            try {
                for (uri in uris) {
                    processSinglePDF(uri)
                }
            } catch (e: Exception) {
                _errorMessage.value = "Error al procesar PDFs: ${e.message}"
            } finally {
                _isProcessing.value = false
            }
        }
    }

    private suspend fun processSinglePDF(uri: Uri) {
        try {
            val fileName = getFileName(uri) ?: "extracto_${System.currentTimeMillis()}.pdf"
            val lastModified = getFileLastModified(uri)

            // Integer division drops partial minutes. A file changed 30.9 minutes ago counts as 30
            // and passes, but 31.5 counts as 31 and is rejected. When the provider gives no
            // last_modified column, the value is now, so the age is 0.
            val ageMinutes = (System.currentTimeMillis() - lastModified) / (1000 * 60)
            if (ageMinutes > MAX_FILE_AGE_MINUTES) {
                _errorMessage.value = "El archivo '$fileName' fue modificado hace ${ageMinutes} minutos. " +
                    "Por seguridad, descárgalo de nuevo desde tu banco (máximo $MAX_FILE_AGE_MINUTES minutos)."
                return
            }

            // The copy is made before parsing, but the parser reads from the original URI. A
            // failed copy returns null, and filePath then falls back to the URI string.
            val internalFile = copyToInternalStorage(uri, fileName)
            val pdfResult = pdfParser.parsePdfStatement(uri)

            if (pdfResult == null) {
                _errorMessage.value = "No se pudo leer el archivo '$fileName'"
                return
            }

            // The parser returns a single "DEBUG" row when it finds no movements.
            if (pdfResult.transactions.all { it.reference == "DEBUG" }) {
                // Because all() is true for an empty list, a result with no transactions is
                // rejected here as well.
                _errorMessage.value = "El archivo '$fileName' no contiene transacciones válidas"
                return
            }

            val hasTampering = detectTampering(pdfResult)
            val confidence = calculateConfidence(pdfResult)

            // The id is the content hash, so importing the same content again produces the same
            // id.
            val statement = BankStatement(
                id = pdfResult.contentHash,
                sourceType = if (pdfResult.isFormatVerified) {
                    StatementSourceType.PDF_SIMPLE
                } else {
                    StatementSourceType.PDF_UNVERIFIED
                },
                bankName = pdfResult.bankName ?: "Desconocido",
                accountNumber = pdfResult.accountNumber,
                transactions = pdfResult.transactions,
                filePath = internalFile?.absolutePath ?: uri.toString(),
                fileName = fileName,
                fileHash = pdfResult.fileHash,
                contentHash = pdfResult.contentHash,
                downloadTimestamp = lastModified,
                creationDate = pdfResult.creationDate,
                modificationDate = pdfResult.modificationDate,
                wasModified = hasTampering,
                confidenceScore = confidence.toFloat(),
                ownerName = pdfResult.ownerName,
            )

            // The statement is written to the database before it is added to the in-memory groups.
            repository.saveStatement(statement)
            extractoManager.addStatement(statement)

        } catch (e: Exception) {
            _errorMessage.value = "Error procesando PDF: ${e.message}"
        }
    }

    /**
     * The database delete uses the id of the matching in-memory statement, or fileHash itself when
     * none matches. Alerts are deleted by fileHash. The in-memory removal runs at once, while both
     * database deletes run later on the IO dispatcher.
     */
    fun removeStatement(fileHash: String) {
        // Stored statements are keyed by id (the content hash), not by the file hash.
        val id = bankGroups.value.flatMap { it.statements }.firstOrNull { it.fileHash == fileHash }?.id ?: fileHash
        viewModelScope.launch(Dispatchers.IO) {
            repository.deleteStatement(id)
            repository.deleteAlertsByStatement(fileHash)
        }
        extractoManager.removeStatement(fileHash)
    }

    /**
     * The manager is cleared at once, while the database deletes finish later on the IO
     * dispatcher.
     */
    fun clearAll() {
        viewModelScope.launch(Dispatchers.IO) {
            repository.deleteAllStatements()
            repository.deleteAllAlerts()
        }
        extractoManager.clear()
    }

    fun clearError() {
        _errorMessage.value = null
    }

    /**
     * Repeats the first half of the init load without reading the database or touching
     * isProcessing. Failures are only logged.
     */
    fun syncFromMemory() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val statements = DownloadObserverService.getProcessedStatements()
                for (statement in statements) {
                    extractoManager.addStatement(statement)
                    repository.saveStatement(statement)
                }
            } catch (e: Exception) {
                Log.e("ExtractosViewModel", "Error sincronizando desde memoria", e)
            }
        }
    }

    /**
     * Reads DISPLAY_NAME from the first row of the provider's result. It returns null when the
     * query gives no cursor, the cursor is empty or the column is missing. use() closes the cursor
     * in every case.
     */
    private fun getFileName(uri: Uri): String? {
        var fileName: String? = null
        val cursor: Cursor? = getApplication<Application>().contentResolver.query(
            uri,
            null,
            null,
            null,
            null
        )

        cursor?.use {
            if (it.moveToFirst()) {
                val nameIndex = it.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
                if (nameIndex >= 0) {
                    fileName = it.getString(nameIndex)
                }
            }
        }

        return fileName
    }

    /**
     * Falls back to the current time when the column or row is missing. The value is treated as
     * milliseconds, because processSinglePDF subtracts it from System.currentTimeMillis().
     */
    private fun getFileLastModified(uri: Uri): Long {
        var lastModified: Long = System.currentTimeMillis()
        val cursor: Cursor? = getApplication<Application>().contentResolver.query(
            uri,
            null,
            null,
            null,
            null
        )

        cursor?.use {
            if (it.moveToFirst()) {
                val index = it.getColumnIndex("last_modified")
                if (index >= 0) {
                    lastModified = it.getLong(index)
                }
            }
        }

        return lastModified
    }

    /**
     * Copies the picked file to filesDir/statements under a random UUID prefix. It returns null
     * when the stream cannot be opened, when the resolved path lies outside that directory, or on
     * any exception.
     */
    private fun copyToInternalStorage(uri: Uri, fileName: String): File? {
        try {
            val inputStream = getApplication<Application>().contentResolver.openInputStream(uri) ?: return null
            val baseDir = File(getApplication<Application>().filesDir, "statements")
            // A unique prefix keeps two picked files with the same name from overwriting each other.
            val localFile = File(baseDir, "${UUID.randomUUID()}_$fileName")
            // The trailing separator stops a sibling such as "statements2" from passing the prefix
            // test.
            val basePath = baseDir.canonicalPath + File.separator
            if (!localFile.canonicalPath.startsWith(basePath)) {
                inputStream.close()
                return null
            }
            // Creates the statements directory the first time it is needed.
            localFile.parentFile?.mkdirs()

            inputStream.use { input ->
                FileOutputStream(localFile).use { output ->
                    input.copyTo(output)
                }
            }

            return localFile
        } catch (e: Exception) {
            return null
        }
    }
}
