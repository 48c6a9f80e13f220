/*
 * Builds a click handler that marks scanning as in progress and then starts
 * DownloadObserverService with its force-scan action. The returned lambda never sets the flag back
 * to false.
 */
package com.drabevel.collector.ui.screens.extractos

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import com.drabevel.collector.service.DownloadObserverService

internal fun ForceScanClick(context: Context, isScanning: MutableState<Boolean>): () -> Unit {
    return {
        // Set before the service is started, so the flag is already true when the scan request
        // goes out.
        isScanning.value = true
        // Ask the observer service to scan right away
        context.startService(Intent(context, DownloadObserverService::class.java).apply {
            action = DownloadObserverService.ACTION_FORCE_SCAN
        })
    }
}
