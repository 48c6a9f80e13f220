/*
 * Shows the device info screen with a back action that pops the navigation stack. Nothing from the
 * route or back-stack entry is passed to it.
 */
package com.drabevel.collector.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.drabevel.collector.ui.screens.device.DeviceInfoScreen

@Composable
internal fun DeviceInfoDestination(
    navController: NavHostController,
    animatedVisibilityScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    DeviceInfoScreen(onNavigateBack = { navController.popBackStack() })
}
