/*
 * Adapts a Boolean toggle callback by forwarding each value to viewModel.updateUtilityBill.
 */
package com.drabevel.collector.ui.screens.advisor

class AdvisorUtilityBillToggle(private val viewModel: AdvisorFormViewModel) :
    (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        viewModel.updateUtilityBill(checked)
    }
}
