/*
 * Builds, without running it, a lambda that pops the back stack.
 */
package com.drabevel.collector.ui.navigation

import androidx.navigation.NavHostController

private fun AdvisorFormBack(navController: NavHostController) = {
    navController.popBackStack()
}
