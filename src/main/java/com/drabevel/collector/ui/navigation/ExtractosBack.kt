package com.drabevel.collector.ui.navigation

import androidx.navigation.NavHostController

/** Navega al anterior, por ejemplo desde la pantalla de extractos. */
private fun ExtractosBack(navController: NavHostController) = {
    navController.popBackStack()
}
