/*
 * Shows the movie list titled "Film"; back pops this screen, and choosing a movie pushes its
 * detail route from Routes.vodDetail.
 */
package com.dravinex.iptv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dravinex.iptv.ui.vod.VodScreen

internal class VodComposable(private val navController: NavHostController) {

    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Choosing a movie opens its detail screen first rather than the player, and playback
        // starts from VodDetailComposable.
        VodScreen(
            title = "Film",
            onBack = {
                navController.popBackStack()
            },
            onShowDetail = { streamId ->
                navController.navigate(Routes.vodDetail(streamId))
            }
        )
    }
}
