/*
 * Entry activity: on creation it sets the Compose content to the app theme wrapping AppNavigation,
 * which receives a navigation controller remembered across recompositions.
 */
package com.drabevel.collector

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.compose.rememberNavController
import com.drabevel.collector.ui.navigation.AppNavigation
import com.drabevel.collector.ui.theme.ScoringCollectorTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            ScoringCollectorTheme {
                AppNavigation(rememberNavController())
            }
        }
    }
}
