/*
 * Shows one series' detail screen; back pops it, and playing an episode opens the player route
 * with type "series" plus an extension.
 */
package com.dravinex.iptv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dravinex.iptv.ui.series.detail.SeriesDetailScreen

internal class SeriesDetailComposable(private val navController: NavHostController) {

    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // The episode id goes to Routes.player as given, without toString, and the ext value from
        // the screen is forwarded so the player route carries it.
        SeriesDetailScreen(
            onBack = {
                navController.popBackStack()
            },
            onPlayEpisode = { episodeId, ext ->
                navController.navigate(
                    Routes.player(episodeId, "series", ext)
                )
            }
        )
    }
}
