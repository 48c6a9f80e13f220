/*
 * Shows the notifications screen, whose only navigation is a back action that pops the current
 * entry. No route arguments are passed to it.
 */
package com.drabevel.collector.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.drabevel.collector.ui.screens.notifications.NotificationsScreen

@Composable
internal fun NotificationsDestination(
    navController: NavHostController,
    animatedVisibilityScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    NotificationsScreen(onNavigateBack = { navController.popBackStack() })
}
