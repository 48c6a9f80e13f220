package com.drabevel.collector.ui.navigation

import androidx.navigation.NavHostController

internal class ScoringResultPopBackAction(
    private val navController: NavHostController
) {
    /**
     * The Boolean from popBackStack is ignored, so nothing happens when there is nothing to pop.
     */
    operator fun invoke() {
        navController.popBackStack()
    }
}
