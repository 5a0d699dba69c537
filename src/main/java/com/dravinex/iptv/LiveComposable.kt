/*
 * Shows the live TV list and opens the player for a chosen channel by building a player route from
 * its stream id and the fixed type "live".
 */
package com.dravinex.iptv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dravinex.iptv.ui.live.LiveTvScreen

internal class LiveComposable(private val navController: NavHostController) {

    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // The stream id is turned into text with toString before it goes into the route.
        LiveTvScreen(
            onPlayChannel = { streamId ->
                navController.navigate(
                    Routes.player(streamId.toString(), "live")
                )
            }
        )
    }
}
