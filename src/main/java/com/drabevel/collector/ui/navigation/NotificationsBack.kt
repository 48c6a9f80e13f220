package com.drabevel.collector.ui.navigation

import androidx.navigation.NavHostController

/** Navega al anterior, por ejemplo desde la pantalla de notificaciones. */
private fun NotificationsBack(navController: NavHostController) = {
    navController.popBackStack()
}
