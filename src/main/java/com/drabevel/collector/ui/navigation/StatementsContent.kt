/*
 * Provides the statements destination's composable content, which ignores its back stack entry and
 * shows StatementsScreen.
 */
package com.drabevel.collector.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.drabevel.collector.ui.screens.statements.StatementsScreen

/**
 * The back stack entry argument goes unused, so no route arguments reach StatementsScreen.
 */
internal val statementsContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    StatementsScreen()
}
