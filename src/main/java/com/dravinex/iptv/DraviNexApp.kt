/*
 * Builds the app's navigation: a themed NavHost that starts at the login and maps each route to a
 * screen. The home, live, movie, movie detail, series and series detail routes go to route
 * objects, and those objects are built once for each nav controller. The other routes are wired
 * here with callbacks that pop the back stack. Login success and logout both rewrite the back
 * stack, so Back never returns to the screen that was just left.
 */
package com.dravinex.iptv

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.dravinex.iptv.ui.account.AccountInfoScreen
import com.dravinex.iptv.ui.login.LoginScreen
import com.dravinex.iptv.ui.parental.ParentalControlScreen
import com.dravinex.iptv.ui.player.PlayerScreen
import com.dravinex.iptv.ui.player.PlayerSelectionScreen
import com.dravinex.iptv.ui.settings.SettingsScreen
import com.dravinex.iptv.ui.theme.DraviNexTheme
import com.dravinex.iptv.ui.vpn.VpnScreen

/**
 * The app root: one NavHost over [Routes], starting at the login.
 */
@Composable
fun DraviNexApp() {
    DraviNexTheme {
        val navController = rememberNavController()
        // Keyed on navController, so these route objects are created once and survive
        // recomposition, and are rebuilt only if the controller changes.
        val home = remember(navController) { HomeComposable(navController) }
        val live = remember(navController) { LiveComposable(navController) }
        val movies = remember(navController) { VodComposable(navController) }
        val vodDetail = remember(navController) { VodDetailComposable(navController) }
        val series = remember(navController) { SeriesComposable(navController) }
        val seriesDetail = remember(navController) { SeriesDetailComposable(navController) }

        NavHost(navController = navController, startDestination = Routes.Login) {
            composable(Routes.Login) {
                LoginScreen(onLoginSuccess = {
                    navController.navigate(Routes.Home) {
                        // Removing Login inclusively takes it off the back stack, so Back from
                        // Home does not return to the login form.
                        popUpTo(Routes.Login) { inclusive = true }
                    }
                })
            }
            // The route object becomes the receiver, and its invoke gets the back stack entry of
            // this destination.
            composable(Routes.Home) { with(home) { invoke(it) } }
            composable(Routes.Live) { with(live) { invoke(it) } }
            composable(Routes.Movies) { with(movies) { invoke(it) } }
            composable(Routes.VodDetail) { with(vodDetail) { invoke(it) } }
            composable(Routes.Series) { with(series) { invoke(it) } }
            composable(Routes.SeriesDetail) { with(seriesDetail) { invoke(it) } }
            composable(Routes.AccountInfo) { AccountInfoScreen(onBack = { navController.popBackStack() }) }
            composable(Routes.PlayerSelection) { PlayerSelectionScreen(onBack = { navController.popBackStack() }) }
            composable(Routes.Settings) {
                SettingsScreen(
                    onBack = { navController.popBackStack() },
                    onLoggedOut = {
                        navController.navigate(Routes.Login) {
                            // Popping up to the graph's own id inclusively clears the whole back
                            // stack, so after logout Back cannot return to Settings or Home.
                            popUpTo(navController.graph.id) { inclusive = true }
                        }
                    }
                )
            }
            composable(Routes.ParentalControl) {
                ParentalControlScreen(onBack = { navController.popBackStack() })
            }
            composable(Routes.Vpn) { VpnScreen(onBack = { navController.popBackStack() }) }
            // The Player route requires streamId; if the caller leaves out type it becomes "live",
            // and if it leaves out ext it becomes an empty string.
            composable(
                Routes.Player,
                arguments = listOf(
                    navArgument("streamId") { type = NavType.StringType },
                    navArgument("type") { type = NavType.StringType; defaultValue = "live" },
                    navArgument("ext") { type = NavType.StringType; defaultValue = "" },
                )
            ) {
                PlayerScreen(onBack = { navController.popBackStack() })
            }
        }
    }
}
