/*
 * Builds a lambda that opens the scoring result only if a statements validation is present at the
 * moment it runs.
 */
package com.drabevel.collector.ui.navigation

import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.drabevel.collector.domain.extractos.ExtractosValidation

private fun ScoringResultNavigation(
    validationState: State<ExtractosValidation?>,
    navController: NavHostController,
) = {
    val v = validationState.value
    if (v != null) {
        navController.navigate(Screen.ScoringResult.route)
    }
}
