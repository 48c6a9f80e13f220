/*
 * Started service that, on a FORCE_SCAN intent, runs DownloadProcessor with every parser on an IO
 * coroutine. It logs the result summary, then broadcasts SCAN_COMPLETE to its own package and
 * stops that start. Intents with any other action stop the service at once. The companion holds a
 * process-wide list of statements under a lock, refuses duplicates by hash, and hands readers a
 * copy.
 */
package com.drabevel.collector.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.drabevel.collector.data.models.BankStatement
import com.drabevel.collector.ui.screens.extractos.DownloadProcessor
import com.drabevel.collector.ui.screens.extractos.getAllParsers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Escanea la carpeta de descargas a pedido (FORCE_SCAN) y guarda en memoria los extractos
 * encontrados hasta que ExtractosViewModel los toma.
 */
class DownloadObserverService : Service() {

    companion object {
        const val ACTION_FORCE_SCAN = "com.drabevel.collector.action.FORCE_SCAN"
        const val ACTION_SCAN_COMPLETE = "com.drabevel.collector.action.SCAN_COMPLETE"

        private val processedStatements = mutableListOf<BankStatement>()

        fun getProcessedStatements(): List<BankStatement> = synchronized(processedStatements) {
            processedStatements.toList()
        }

        /** Returns false when a statement with the same file or content hash is already held. */
        internal fun addProcessedStatement(statement: BankStatement): Boolean = synchronized(processedStatements) {
            // A match on either hash rejects the statement. Otherwise the list's add returns true,
            // so the caller learns the statement was kept.
            if (processedStatements.any { it.fileHash == statement.fileHash || it.contentHash == statement.contentHash }) {
                false
            } else {
                processedStatements.add(statement)
            }
        }
    }

    /**
     * SupervisorJob keeps one failed scan from cancelling scans started later. onDestroy cancels
     * the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or any other action only stops this start id and does no scan.
        if (intent?.action != ACTION_FORCE_SCAN) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        scope.launch {
            try {
                val result = DownloadProcessor(this@DownloadObserverService).processDownloads(getAllParsers())
                Log.d("DownloadObserverService", result.getSummary())
            } catch (e: Exception) {
                Log.e("DownloadObserverService", "Error escaneando descargas", e)
            } finally {
                // This sits in finally so listeners learn of completion even when the scan throws.
                // stopSelf(startId) stops the service only if no newer start has arrived.
                sendBroadcast(Intent(ACTION_SCAN_COMPLETE).setPackage(packageName))
                stopSelf(startId)
            }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Cancelling the scope before super stops any scan still running when the service is
        // destroyed.
        scope.cancel()
        super.onDestroy()
    }
}
