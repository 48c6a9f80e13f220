package com.drabevel.collector.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.drabevel.collector.ui.screens.extractos.ExtractosRegistrosScreen

// Destination content for the extractos registros screen inside the app NavHost.
internal class ExtractosRegistrosDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Arguments are positional: the first lambda pops this screen, the second pushes
        // Routes.SCORING_RESULT, so swapping them swaps behaviors.
        ExtractosRegistrosScreen(
            { navController.popBackStack() },
            { navController.navigate(Routes.SCORING_RESULT) }
        )
    }
}
