/*
 * Fixed, fully opaque ARGB palette of Compose colours that the theme maps onto Material roles.
 */
package com.dravinex.iptv.ui.theme

import androidx.compose.ui.graphics.Color

val NvBackground = Color(0xFF050511)
val NvSurface = Color(0xFF0F1020)
val NvSurfaceElevated = Color(0xFF16172A)
val NvBorder = Color(0xFF1A1D3A)

val NvTextPrimary = Color(0xFFF0F0FA)
val NvTextSecondary = Color(0xFF8B8DB8)
val NvTextDisabled = Color(0xFF4B4D78)

/**
 * Cyan acts as the Material primary and as NvAccent for dialog actions.
 */
val NvCyan = Color(0xFF00F0FF)
val NvCyanLight = Color(0xFF60F5FF)

val NvRed = Color(0xFFEF4444)
val NvRedDark = Color(0xFFDC2626)

val NvPurple = Color(0xFF7B2DFF)
val NvViolet = Color(0xFFA855F7)

val NvGreen = Color(0xFF22C55E)
val NvYellow = Color(0xFFF59E0B)

/**
 * Accent for the main action of a dialog.
 */
val NvAccent = NvCyan
