package com.drabevel.collector.ui.navigation

import com.drabevel.collector.ui.screens.extractos.ExtractosViewModel

/**
 * This only delegates; the sync behaviour itself is defined in ExtractosViewModel.syncFromMemory.
 */
internal fun syncExtractosFromMemory(extractosViewModel: ExtractosViewModel) {
    extractosViewModel.syncFromMemory()
}
