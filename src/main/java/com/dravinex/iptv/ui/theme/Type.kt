package com.dravinex.iptv.ui.theme

import androidx.compose.material3.Typography

/**
 * The Material 3 default text styles; the theme only changes colours.
 */
val Typography = Typography()
