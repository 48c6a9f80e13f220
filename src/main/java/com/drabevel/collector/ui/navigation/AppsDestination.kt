/*
 * Shows the apps screen and maps its back action to popping the navigation stack. The screen gets
 * no arguments from the route or back-stack entry.
 */
package com.drabevel.collector.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.drabevel.collector.ui.screens.apps.AppsScreen

@Composable
internal fun AppsDestination(
    navController: NavHostController,
    animatedVisibilityScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    AppsScreen(onNavigateBack = { navController.popBackStack() })
}
