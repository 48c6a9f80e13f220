package com.drabevel.collector.ui.navigation

import androidx.navigation.NavHostController

/**
 * Callback para navegar a la lista de registros de extractos.
 * El argumento recibido no se usa.
 */
private fun ExtractosRegistrosNavigation(
    navController: NavHostController,
) = { _filteredIds: String -> navController.navigate(Screen.ExtractosRegistros.route) }
