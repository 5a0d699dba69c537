/*
 * Tests the series list and detail screens: category, search and favourite filters, season order,
 * watched marks from saved progress, playing an episode and the favourite toggle on a show.
 * openSeries opens Serie TV from home; openShow then opens a show and waits for its Stagioni
 * header. Results are checked on screen and through FavoritesRepositoryImpl,
 * WatchProgressRepositoryImpl and IptvServer.requests.
 */
package com.dravinex.iptv.ui.series

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.dravinex.iptv.AppRule
import com.dravinex.iptv.await
import com.dravinex.iptv.appContext
import com.dravinex.iptv.data.repository.FavoritesRepositoryImpl
import com.dravinex.iptv.data.repository.WatchProgressRepositoryImpl
import com.dravinex.iptv.domain.model.FavoriteType
import com.dravinex.iptv.domain.model.WatchProgress
import com.dravinex.iptv.hasText
import com.dravinex.iptv.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.IptvServer

/** Series and the series detail, through the screens of DraviNexApp against the IPTV stand-in. */
@RunWith(RobolectricTestRunner::class)
class SeriesTest {
    @get:Rule val app = AppRule()
    private val compose get() = app.compose
    private val favourites = FavoritesRepositoryImpl(appContext)
    private val progress = WatchProgressRepositoryImpl(appContext)

    private fun openSeries() {
        app.launchHome()
        compose.onNodeWithText("Serie TV").performClick()
        compose.waitForText("La casa sul lago")
    }

    private fun openShow(name: String = "La casa sul lago") {
        openSeries()
        compose.onNodeWithText(name).performClick()
        compose.waitForText("Stagioni")
    }

    @Test fun categorySearchAndFavouritesNarrowTheShows() {
        openSeries()
        compose.onNodeWithText("Gialli").performClick()
        // La casa sul lago is not in the Gialli category, so it leaves the list.
        compose.await(5_000) { !compose.hasText("La casa sul lago") }
        compose.onNodeWithText("Tutte").performClick()
        // The lowercase query still finds Indagini a Milano, so the match ignores case.
        compose.onNodeWithText("Nome serie").performTextInput("milano")
        compose.await(5_000) { !compose.hasText("La casa sul lago") }
        assertTrue(compose.hasText("Indagini a Milano"))
        compose.onAllNodesWithContentDescription("Preferito")[0].performClick()
        compose.onNodeWithText("Preferiti").performClick()
        assertTrue(compose.hasText("Indagini a Milano"))
        // Only show 502 is a series favourite.
        assertEquals(setOf(502), favourites.getFavorites(FavoriteType.SERIES))
    }

    @Test fun seasonsAreSortedAndEachShowsItsEpisodes() {
        openShow()
        // A smaller left edge means further left, so Stagione 1 must come before Stagione 2.
        val left = { t: String -> compose.onNodeWithText(t).fetchSemanticsNode().boundsInRoot.left }
        assertTrue(left("Stagione 1") < left("Stagione 2"))
        compose.onNodeWithText("Ep. 2: La tempesta").assertExists()
        compose.onNodeWithText("Stagione 2").performClick()
        compose.waitForText("Ep. 1: Di nuovo a casa")
        assertTrue(!compose.hasText("Ep. 2: La tempesta"))
    }

    @Test fun progressMarksWatchedEpisodesAndOpensTheLastStartedSeason() {
        // 50111 is 19 of 20 seconds, 95%, so it counts as finished; 50121 was watched later, at
        // lastWatchedAt 2_000, so the detail opens on season 2 and season 1 then shows one Già
        // visto mark.
        progress.saveProgress(WatchProgress("50111", 19_000, 20_000, isFinished = false, lastWatchedAt = 1_000))
        progress.saveProgress(WatchProgress("50121", 5_000, 20_000, isFinished = false, lastWatchedAt = 2_000))
        openShow()
        compose.waitForText("Ep. 1: Di nuovo a casa")
        compose.onNodeWithText("Stagione 1").performClick()
        compose.waitForText("Ep. 1: L'arrivo")
        assertEquals(1, compose.onAllNodesWithContentDescription("Già visto").fetchSemanticsNodes().size)
    }

    @Test fun playingAnEpisodeRemembersItAndUsesItsExtension() {
        openShow()
        compose.onNodeWithText("Ep. 2: La tempesta").performClick()
        // Episode 50112 is requested with .mkv, its own extension, unlike the .mp4 of the first
        // episode.
        compose.await(10_000) { "/series/demo/demo123/50112.mkv" in IptvServer.requests }
        // The played episode is remembered under series 501 only; series 502 stays unset.
        assertEquals("50112", progress.getLastWatchedEpisode(501))
        assertEquals(null, progress.getLastWatchedEpisode(502))
    }

    @Test fun theFavouriteToggleOfAShowPersists() {
        openShow("Indagini a Milano")
        compose.onNodeWithContentDescription("Preferito").performClick()
        // The first click stores the show as a favourite and the second removes it, leaving the
        // series favourites empty.
        assertTrue(favourites.isFavorite(FavoriteType.SERIES, 502))
        compose.onNodeWithContentDescription("Preferito").performClick()
        assertEquals(emptySet<Int>(), favourites.getFavorites(FavoriteType.SERIES))
    }
}
