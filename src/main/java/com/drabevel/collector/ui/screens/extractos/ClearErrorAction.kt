package com.drabevel.collector.ui.screens.extractos

/**
  * Limpia el error.
  */
internal fun ClearErrorAction(
    viewModel: ExtractosViewModel,
): () -> Unit = {
    viewModel.clearError()
}
