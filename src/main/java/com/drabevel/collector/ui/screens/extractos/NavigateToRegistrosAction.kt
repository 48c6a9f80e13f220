package com.drabevel.collector.ui.screens.extractos

/**
 * Acción del botón "Ver Registros": navega a los registros del banco actual.
 */
internal fun NavigateToRegistrosAction(
    onNavigateToRegistros: (String) -> Unit,
    currentBankName: String,
): () -> Unit = {
    onNavigateToRegistros(currentBankName)
}
