package com.drabevel.collector.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.drabevel.collector.ui.screens.advisor.AdvisorFormScreen
import com.drabevel.collector.ui.screens.advisor.AdvisorFormViewModel

@Composable
private fun AdvisorFormDestination(
    navController: NavHostController,
    animatedVisibilityScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    val advisorViewModel: AdvisorFormViewModel = viewModel()

    // The six values passed to onNavigateHome are all ignored.
    AdvisorFormScreen(
        viewModel = advisorViewModel,
        onNavigateBack = { navController.popBackStack() },
        onNavigateHome = { _, _, _, _, _, _ ->
            navController.navigate(Graph.HOME) {
                // Pops everything up to and including the graph root, so Back from home cannot
                // return to this form.
                popUpTo(navController.graph.id) { inclusive = true }
            }
        },
    )
}
