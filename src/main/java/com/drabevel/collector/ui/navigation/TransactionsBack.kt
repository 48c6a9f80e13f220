package com.drabevel.collector.ui.navigation

import androidx.navigation.NavHostController

/** Navega al anterior, por ejemplo desde la pantalla de transacciones. */
private fun TransactionsBack(navController: NavHostController) = {
    navController.popBackStack()
}
