/*
 * Shows one movie's detail screen; back pops it, and play opens the player route for that stream.
 */
package com.dravinex.iptv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dravinex.iptv.ui.vod.detail.VodDetailScreen

internal class VodDetailComposable(private val navController: NavHostController) {

    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Here the type comes from the screen instead of being fixed, so the player route gets
        // whatever type and extension VodDetailScreen reports, with the stream id turned into
        // text.
        VodDetailScreen(
            onBackClick = {
                navController.popBackStack()
            },
            onPlayVod = { streamId, type, ext ->
                navController.navigate(
                    Routes.player(streamId.toString(), type, ext)
                )
            }
        )
    }
}
