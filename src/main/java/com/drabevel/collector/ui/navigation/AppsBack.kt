package com.drabevel.collector.ui.navigation

import androidx.navigation.NavHostController

/** Navega al anterior, por ejemplo desde la pantalla de apps. */
private fun AppsBack(navController: NavHostController) = {
    navController.popBackStack()
}
