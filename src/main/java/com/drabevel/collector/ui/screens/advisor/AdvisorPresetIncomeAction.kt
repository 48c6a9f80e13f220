/*
 * Writes a fixed preset string as the form's income text through updateIncome.
 */
package com.drabevel.collector.ui.screens.advisor

internal class AdvisorPresetIncomeAction(
    private val viewModel: AdvisorFormViewModel,
    private val preset: String
) : () -> Unit {

    override fun invoke() {
        viewModel.updateIncome(preset)
    }
}
