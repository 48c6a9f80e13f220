package com.drabevel.collector.ui.navigation

import androidx.navigation.NavHostController

internal class ScoringResultToAdvisorFormAction(
    private val navController: NavHostController
) {
    operator fun invoke() {
        navController.navigate(Screen.AdvisorForm.route) {
            // Screens above Extractos are popped but Extractos stays, so Back from the advisor
            // form lands on Extractos.
            popUpTo(Screen.Extractos.route) { inclusive = false }
        }
    }
}
