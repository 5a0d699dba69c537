/*
 * Shows the series list titled "Serie TV"; picking a show pushes that show's detail route, built
 * by Routes.seriesDetail.
 */
package com.dravinex.iptv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dravinex.iptv.ui.series.SeriesScreen

internal class SeriesComposable(private val navController: NavHostController) {

    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Back uses popBackStack, so it returns to whichever screen opened this one rather than to
        // a fixed route.
        SeriesScreen(
            title = "Serie TV",
            onBack = {
                navController.popBackStack()
            },
            onShowSelected = { seriesId ->
                navController.navigate(Routes.seriesDetail(seriesId))
            }
        )
    }
}
