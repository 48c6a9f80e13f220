/*
 * Returns a click handler that passes currentBankName to onNavigateToRegistros.
 */
package com.drabevel.collector.ui.screens.extractos

internal fun NavigateToRegistrosFromListAction(
    onNavigateToRegistros: (String) -> Unit,
    currentBankName: String,
): () -> Unit = {
    onNavigateToRegistros(currentBankName)
}
