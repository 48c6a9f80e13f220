/*
 * Returns a lambda that, when invoked, pushes the advisor form route.
 */
package com.drabevel.collector.ui.navigation

import androidx.navigation.NavHostController

private fun AdvisorFormRouteNavigation(navController: NavHostController) = {
    navController.navigate(Screen.AdvisorForm.route)
}
