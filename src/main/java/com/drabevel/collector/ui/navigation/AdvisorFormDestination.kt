/*
 * Hosts the advisor form screen as a navigation destination. Its back action pops the stack, and
 * its completion action opens the summary route. The six form values reach the summary only as
 * arguments that Screen.Summary.createRoute puts into the route string.
 */
package com.drabevel.collector.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.drabevel.collector.ui.screens.advisor.AdvisorFormScreen
import com.drabevel.collector.ui.screens.advisor.AdvisorFormViewModel

@Composable
internal fun AdvisorFormDestination(
    navController: NavHostController,
    animatedVisibilityScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    // No owner is passed, so the view model comes from the current LocalViewModelStoreOwner rather
    // than from the activity, unlike the statements destination.
    val advisorViewModel: AdvisorFormViewModel = viewModel()

    // The six values passed to onNavigateHome open the summary, which then goes home.
    AdvisorFormScreen(
        viewModel = advisorViewModel,
        onNavigateBack = { navController.popBackStack() },
        onNavigateHome = { income, utilityBill, phone, dependientes, actividad, destino ->
            navController.navigate(
                Screen.Summary.createRoute(income, utilityBill, phone, dependientes, actividad, destino)
            )
        },
    )
}
