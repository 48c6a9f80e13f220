/*
 * Provides fixed light and dark Material 3 color schemes, and wraps the given content in
 * MaterialTheme with the scheme that the darkTheme flag picks and the shared Typography.
 */
package com.drabevel.collector.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val Primary = Color(0xFF1976D2) // Azul
private val Secondary = Color(0xFF388E3C) // Verde medio
private val Tertiary = Color(0xFFF57C00) // Naranja
private val Error = Color(0xFFD32F2F) // Rojo
private val Background = Color(0xFFF5F5F5) // Gris claro de fondo
private val Surface = Color(0xFFFFFFFF) // Blanco para superficies

/**
 * Only six roles are set here; lightColorScheme fills the other roles, such as onPrimary, with
 * library defaults.
 */
private val LightColorScheme = lightColorScheme(
    primary = Primary,
    secondary = Secondary,
    tertiary = Tertiary,
    background = Background,
    surface = Surface,
    error = Error
)

/**
 * Uses inline values rather than the constants above, so changing a light color leaves the dark
 * scheme as it is.
 */
private val DarkColorScheme = darkColorScheme(
    primary = Color(0xFF90CAF9),
    secondary = Color(0xFF81C784),
    tertiary = Color(0xFFFFB74D),
    background = Color(0xFF121212),
    surface = Color(0xFF1E1E1E),
    error = Color(0xFFEF5350)
)

/**
 * darkTheme defaults to false, so a caller that passes nothing gets the light scheme whatever the
 * system setting.
 */
@Composable
fun ScoringCollectorTheme(
    darkTheme: Boolean = false,
    content: @Composable () -> Unit
) {
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme
    
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
