/*
 * Wraps Compose content in MaterialTheme with one dark colour scheme built from the Nv palette
 * plus the shared Typography.
 */
package com.dravinex.iptv.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Uses cyan as primary with background-coloured text on it, purple as secondary, red as both
 * tertiary and error, and the elevated surface for containers and surfaceVariant.
 */
private val DarkColorScheme = darkColorScheme(
    primary = NvCyan,
    onPrimary = NvBackground,
    primaryContainer = NvSurfaceElevated,
    onPrimaryContainer = NvCyan,
    secondary = NvPurple,
    onSecondary = NvTextPrimary,
    secondaryContainer = NvSurfaceElevated,
    onSecondaryContainer = NvTextPrimary,
    tertiary = NvRed,
    onTertiary = NvTextPrimary,
    background = NvBackground,
    onBackground = NvTextPrimary,
    surface = NvSurface,
    onSurface = NvTextPrimary,
    surfaceVariant = NvSurfaceElevated,
    onSurfaceVariant = NvTextSecondary,
    outline = NvBorder,
    error = NvRed,
    onError = NvTextPrimary,
)

@Composable
fun DraviNexTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // No shapes are passed, so MaterialTheme's default shapes apply.
    MaterialTheme(
        colorScheme = DarkColorScheme,
        typography = Typography,
        content = content
    )
}
