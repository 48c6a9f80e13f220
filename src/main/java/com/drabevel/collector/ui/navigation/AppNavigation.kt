package com.drabevel.collector.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.drabevel.collector.ui.screens.permissions.PermissionsScreen

/**
 * Hosts every screen of the app. It opens on the permissions screen unless the caller passes
 * another start route.
 */
@Composable
fun AppNavigation(
    navController: NavHostController,
    startDestination: String = Screen.Permissions.route
) {
    NavHost(
        navController = navController,
        startDestination = startDestination
    ) {
        composable(Screen.Permissions.route) {
            PermissionsScreen(
                onPermissionsGranted = {
                    navController.navigate(Screen.Home.route) {
                        // Permissions is removed from the back stack together with itself, so Back
                        // from Home never returns to the permission prompt.
                        popUpTo(Screen.Permissions.route) { inclusive = true }
                    }
                },
                onNavigateToUsagePermissionGuide = {
                    navController.navigate(Screen.UsagePermissionGuide.route)
                }
            )
        }

        composable(Screen.Home.route) {
            homeContent(navController)
        }

        composable(Screen.AdvisorForm.route) {
            AdvisorFormDestination(navController, this, it)
        }

        composable(Screen.Transactions.route) {
            TransactionsDestination(navController, this, it)
        }

        composable(Screen.Notifications.route) {
            NotificationsDestination(navController, this, it)
        }

        composable(Screen.Apps.route) {
            AppsDestination(navController, this, it)
        }

        composable(Screen.DeviceInfo.route) {
            DeviceInfoDestination(navController, this, it)
        }

        composable(Screen.Extractos.route) {
            ExtractosDestination(navController, this, it)
        }

        composable(Screen.ExtractosRegistros.route) {
            ExtractosRegistrosDestination(navController)(this, it)
        }

        composable(Screen.ScoringResult.route) {
            scoringResultContent(navController)
        }

        composable(Screen.Analysis.route) {
            analysisContent(navController)
        }

        composable(Screen.History.route) {
            historyContent(navController)
        }

        // Each argument name here should match a placeholder in Screen.Summary.route, so its value
        // is read from the route used to navigate.
        composable(
            route = Screen.Summary.route,
            arguments = listOf(
                navArgument("declaredIncome") { declaredIncomeArg },
                navArgument("hasUtilityBill") { hasUtilityBillArg },
                navArgument("declaredPhone") { declaredPhoneArg },
                navArgument("dependientes") { dependientesArg },
                navArgument("actividadEconomica") { actividadEconomicaArg },
                navArgument("destinoCredito") { destinoCreditoArg }
            )
        ) {
            summaryContent(navController, it)
        }

        composable(Screen.Statements.route) {
            // This is the only destination given no controller, so the statements screen cannot
            // navigate on its own.
            statementsContent(it)
        }

        composable(Screen.Locations.route) {
            locationsContent(navController)
        }

        composable(Screen.UsagePermissionGuide.route) {
            usagePermissionGuideContent(navController)
        }
    }
}
