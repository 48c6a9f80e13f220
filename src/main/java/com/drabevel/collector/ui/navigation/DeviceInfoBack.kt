package com.drabevel.collector.ui.navigation

import androidx.navigation.NavHostController

/** Navega al anterior, por ejemplo desde la pantalla de info del dispositivo. */
private fun DeviceInfoBack(navController: NavHostController) = {
    navController.popBackStack()
}
