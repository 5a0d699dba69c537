/*
 * Drives the movie list and the movie detail through the app's Compose screens under Robolectric,
 * against the IptvServer catalogue, and checks both what the screens show and what lands in the
 * favourites and watch-progress stores. Most tests start from openMovies, which launches home,
 * switches to the Film tab and waits for a known title so later lookups don't race the catalogue
 * load. The last test builds VodDetailViewModel by hand instead of through the UI, to read its
 * error state for an id the catalogue lacks.
 */
package com.dravinex.iptv.ui.vod

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.SavedStateHandle
import com.dravinex.iptv.AppRule
import com.dravinex.iptv.appContext
import com.dravinex.iptv.await
import com.dravinex.iptv.data.local.UserPreferences
import com.dravinex.iptv.data.remote.XtreamCodesApiFactory
import com.dravinex.iptv.data.repository.FavoritesRepositoryImpl
import com.dravinex.iptv.data.repository.VodRepositoryImpl
import com.dravinex.iptv.data.repository.WatchProgressRepositoryImpl
import com.dravinex.iptv.domain.cache.ContentCache
import com.dravinex.iptv.domain.model.FavoriteType
import com.dravinex.iptv.domain.model.WatchProgress
import com.dravinex.iptv.domain.usecase.GetVodUseCase
import com.dravinex.iptv.hasText
import com.dravinex.iptv.ui.vod.detail.VodDetailViewModel
import com.dravinex.iptv.userPrefs
import com.dravinex.iptv.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.IptvServer

/** Movies and the movie detail, through the screens of DraviNexApp against the IPTV stand-in. */
@RunWith(RobolectricTestRunner::class)
class VodTest {
    @get:Rule val app = AppRule()
    private val compose get() = app.compose
    /**
     * Reads the favourites store directly, so a test can check what a tap on screen persisted
     * without going back through the UI.
     */
    private val favourites = FavoritesRepositoryImpl(appContext)

    private fun openMovies() {
        app.launchHome()
        compose.onNodeWithText("Film").performClick()
        // Waiting for a known title makes sure the movie catalogue has loaded before any test
        // looks for categories or rows.
        compose.waitForText("La grande fuga")
    }

    @Test fun categoryAndSearchNarrowTheMovies() {
        openMovies()
        compose.onNodeWithText("Azione").performClick()
        // Waiting for a title of another category to disappear, instead of asserting at once,
        // gives the category filter time to recompose.
        compose.await(5_000) { !compose.hasText("Risate in famiglia") }
        assertTrue(compose.hasText("Inseguimento notturno"))
        // The query is upper case while the title is mixed case, so this also checks that search
        // ignores case.
        compose.onNodeWithText("Cerca").performTextInput("NOTTURNO")
        compose.await(5_000) { !compose.hasText("La grande fuga") }
        assertTrue(compose.hasText("Inseguimento notturno"))
    }

    @Test fun aFavouriteMoviePersistsForTheFavouritesFilter() {
        openMovies()
        // Taps the favourite toggle of the first listed movie; the assertions below expect that to
        // be La grande fuga, id 1001.
        compose.onAllNodesWithContentDescription("Preferito")[0].performClick()
        compose.onNodeWithText("Preferiti").performClick()
        compose.await(5_000) { !compose.hasText("Inseguimento notturno") }
        assertTrue(compose.hasText("La grande fuga"))
        // The set must be exactly {1001}, so the single tap added one movie and nothing else.
        assertEquals(setOf(1001), favourites.getFavorites(FavoriteType.MOVIE))
    }

    @Test fun finishedMoviesAreMarkedWatched() {
        // A position of 19,000 out of 20,000 with isFinished false; the test still expects exactly
        // one watched badge, so the mark does not depend only on the flag.
        WatchProgressRepositoryImpl(appContext).saveProgress(WatchProgress("1002", 19_000, 20_000, isFinished = false))
        openMovies()
        assertEquals(1, compose.onAllNodesWithContentDescription("Già visto").fetchSemanticsNodes().size)
    }

    @Test fun aBlockedCategoryOpensWithThePin() {
        // Turns on parental control with PIN 4321 and blocks category id 12; commit writes
        // synchronously, so the values are stored before the app reads them.
        userPrefs.edit().putBoolean("parental_enabled", true).putString("parental_pin", "4321")
            .putString("blocked_categories", "12").commit()
        openMovies()
        compose.onNodeWithText("Adulti").performClick()
        compose.waitForText("Categoria bloccata")
        // The right PIN plus Conferma should unlock the category and show only its movies, hence
        // the wait for a title from outside it to vanish.
        compose.onNodeWithText("PIN").performTextInput("4321")
        compose.onNodeWithText("Conferma").performClick()
        compose.await(5_000) { !compose.hasText("La grande fuga") }
        assertTrue(compose.hasText("Notte proibita"))
    }

    @Test fun theDetailShowsInfoKeepsTheFavouriteAndPlaysWithTheStreamsExtension() {
        openMovies()
        compose.onNodeWithText("Inseguimento notturno").performClick()
        // The director line is absent when the info request fails (see the next test), so its
        // presence means the detail info has arrived.
        compose.waitForText("Regia: Sara Gialli")
        compose.onNodeWithText("Genere: Azione, Thriller").assertExists()
        compose.onNodeWithContentDescription("Preferito").performClick()
        assertTrue(favourites.isFavorite(FavoriteType.MOVIE, 1002))
        compose.onNodeWithText("Riproduci").performClick()
        // Playback must request a path built from the account credentials, stream id 1002 and that
        // movie's own container extension, mkv.
        compose.await(10_000) { "/movie/demo/demo123/1002.mkv" in IptvServer.requests }
    }

    @Test fun aFailedInfoRequestStillShowsTheMovie() {
        openMovies()
        // The info object is removed only after the list has loaded, so the list entry is intact
        // while the detail's info request fails.
        IptvServer.catalogue.getAsJsonObject("movies").getAsJsonArray("streams")[0].asJsonObject.remove("info")
        compose.onNodeWithText("La grande fuga").performClick()
        compose.await(10_000) { "get_vod_info" in IptvServer.requests }
        compose.waitForText("Riproduci")
        // The rating still shows, so it comes from the list entry; the director, which needs the
        // info, does not.
        compose.onNodeWithText("Valutazione: 7.8").assertExists()
        assertFalse(compose.hasText("Regia:", substring = true))
    }

    @Test fun anUnknownMovieIsNotFound() {
        val prefs = UserPreferences(appContext)
        // Built with real repositories; stream id 9999 is one the catalogue does not contain.
        val vm = VodDetailViewModel(
            SavedStateHandle(mapOf("streamId" to "9999")), ContentCache(), favourites,
            GetVodUseCase(VodRepositoryImpl(XtreamCodesApiFactory(), prefs)),
        )
        // uiState is read right after construction, so the test expects the not-found error to be
        // set by then.
        assertEquals("Film non trovato", vm.uiState.error)
    }
}
