/*
 * Hosts the statements screen with a view model held by the activity, and pulls in pending
 * statements once on entry. It routes the screen's three actions: back pops the stack, records
 * opens the statements records list, and scoring opens the result only while a validation exists.
 * The validation reaches that guard from the view model through collectAsState.
 */
package com.drabevel.collector.ui.navigation

import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.drabevel.collector.ui.screens.extractos.ExtractosScreen
import com.drabevel.collector.ui.screens.extractos.ExtractosViewModel

@Composable
internal fun ExtractosDestination(
    navController: NavHostController,
    animatedVisibilityScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    // Throws ClassCastException unless the composition's context is itself a ComponentActivity; a
    // wrapping context fails the cast.
    val activity = LocalContext.current as ComponentActivity
    // Scoped to the activity, so the same instance, with its statements and validation, outlives
    // this screen and is handed to any caller that asks the activity for it.
    val extractosViewModel: ExtractosViewModel = viewModel(activity)
    val validationState by extractosViewModel.validation.collectAsState()
    // Statements found in Downloads while the screen was closed are taken on entry.
    LaunchedEffect(Unit) { syncExtractosFromMemory(extractosViewModel) }

    ExtractosScreen(
        onNavigateToScoringResult = {
            if (validationState != null) {
                // With a null validation the tap does nothing, so the scoring result is never
                // opened without one.
                navController.navigate(Screen.ScoringResult.route)
            }
        },
        onNavigateBack = { navController.popBackStack() },
        onNavigateToRegistros = { _ -> navController.navigate(Screen.ExtractosRegistros.route) },
        viewModel = extractosViewModel,
    )
}
