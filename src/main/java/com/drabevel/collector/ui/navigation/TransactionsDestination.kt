/*
 * Shows the transactions screen, wiring its back action to popping the navigation stack. The
 * screen receives nothing from the route or back-stack entry.
 */
package com.drabevel.collector.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.drabevel.collector.ui.screens.transactions.TransactionsScreen

@Composable
internal fun TransactionsDestination(
    navController: NavHostController,
    animatedVisibilityScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    TransactionsScreen(onNavigateBack = { navController.popBackStack() })
}
