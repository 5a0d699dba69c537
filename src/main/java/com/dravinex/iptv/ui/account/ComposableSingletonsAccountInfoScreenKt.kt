/*
 * Holds one shared composable lambda that draws the back arrow tinted NvCyan. Because it lives in
 * an object, every caller gets the same lambda instance for an icon slot rather than a new one.
 */
package com.dravinex.iptv.ui.account

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.dravinex.iptv.ui.theme.NvCyan

object ComposableSingletonsAccountInfoScreenKt {
    // Back arrow icon used by the account info screen's navigation button.
    internal val backArrowIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Indietro",
            tint = NvCyan
        )
    }
}
