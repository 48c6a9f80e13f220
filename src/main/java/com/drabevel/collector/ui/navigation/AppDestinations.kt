package com.drabevel.collector.ui.navigation

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.drabevel.collector.ui.screens.analysis.AnalysisScreen
import com.drabevel.collector.ui.screens.extractos.ExtractosViewModel
import com.drabevel.collector.ui.screens.history.HistoryScreen
import com.drabevel.collector.ui.screens.home.HomeScreen
import com.drabevel.collector.ui.screens.locations.LocationsScreen
import com.drabevel.collector.ui.screens.permissions.UsagePermissionGuideScreen
import com.drabevel.collector.ui.screens.scoring.ScoringResultScreen
import com.drabevel.collector.ui.screens.summary.SummaryScreen

@Composable
internal fun homeContent(navController: NavHostController) {
    HomeScreen(onNavigate = { route -> navController.navigate(route) })
}

@Composable
internal fun scoringResultContent(navController: NavHostController) {
    // The same activity-scoped view model as the Extractos destination, so its validation is read.
    val extractosViewModel: ExtractosViewModel = viewModel(LocalContext.current as ComponentActivity)
    val validation by extractosViewModel.validation.collectAsState()
    val isLoading by extractosViewModel.isProcessing.collectAsState()
    ScoringResultScreen(
        // Stored statements are added one by one: the score waits until all of them are in.
        validation = validation.takeUnless { isLoading },
        onNavigateBack = ScoringResultPopBackAction(navController)::invoke,
        onFinish = ScoringResultToAdvisorFormAction(navController)::invoke,
    )
}

@Composable
internal fun analysisContent(navController: NavHostController) {
    AnalysisScreen(onNavigateBack = { navController.popBackStack() })
}

@Composable
internal fun historyContent(navController: NavHostController) {
    HistoryScreen(onNavigateBack = { navController.popBackStack() })
}

@Composable
internal fun locationsContent(navController: NavHostController) {
    LocationsScreen(onNavigateBack = { navController.popBackStack() })
}

@Composable
internal fun usagePermissionGuideContent(navController: NavHostController) {
    // Either way the guide returns to the permissions screen, which checks the grant again.
    UsagePermissionGuideScreen(onContinue = { navController.popBackStack() })
}

@Composable
internal fun summaryContent(navController: NavHostController, backStackEntry: NavBackStackEntry) {
    // The route matches only with all six arguments, so the bundle holds each of them.
    val args = requireNotNull(backStackEntry.arguments)
    SummaryScreen(
        declaredIncome = args.getFloat("declaredIncome"),
        hasUtilityBill = args.getBoolean("hasUtilityBill"),
        declaredPhone = args.getString("declaredPhone").orEmpty(),
        dependientes = args.getInt("dependientes"),
        actividadEconomica = args.getString("actividadEconomica").orEmpty(),
        destinoCredito = args.getString("destinoCredito").orEmpty(),
        onNavigateHome = {
            navController.navigate(Graph.HOME) {
                // Pops everything up to and including the graph root, so Back from home cannot
                // return to the form or this summary.
                popUpTo(navController.graph.id) { inclusive = true }
            }
        },
    )
}
