/*
 * Renders the home screen as a navigation destination and turns each of its menu callbacks into a
 * navigate call on the shared NavHostController; every option except logout pushes a fixed route
 * string on top of the current stack.
 */
package com.dravinex.iptv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dravinex.iptv.ui.home.HomeScreen

/**
 * Holds the controller so the lambdas built during composition can navigate later, when a click
 * fires rather than when the screen is drawn.
 */
internal class HomeComposable(private val navController: NavHostController) {

    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Each route string here must match a route registered in the navigation graph, or
        // navigate fails only when that button is pressed.
        HomeScreen(
            onLiveClick = {
                navController.navigate("live")
            },
            onMoviesClick = {
                navController.navigate("movies")
            },
            onSeriesClick = {
                navController.navigate("series")
            },
            onVpnClick = {
                navController.navigate("vpn")
            },
            onSettingsClick = {
                navController.navigate("settings")
            },
            onParentalControlClick = {
                navController.navigate("parental_control")
            },
            onPlayerSelectionClick = {
                navController.navigate("player_selection")
            },
            onAccountInfoClick = {
                navController.navigate("account_info")
            },
            onLogout = {
                // Drop home from the back stack so back does not return to it after logout
                navController.navigate("login") {
                    popUpTo("home") { inclusive = true }
                }
            }
        )
    }
}
