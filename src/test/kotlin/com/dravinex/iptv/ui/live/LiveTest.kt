/*
 * Tests the live TV screen reached from home: the first category and search, the favourite heart,
 * the PIN on a blocked category, the channel preview with its guide and stream, pausing while
 * stopped, playback, and LiveRepositoryImpl's failures on HTTP errors. openLive launches home,
 * opens TV in diretta and waits for the first channel, returning the scenario for lifecycle and
 * player checks. selectChannel clicks a channel and waits until its name appears in two nodes.
 * Settings are written to userPrefs, favourites are read through FavoritesRepositoryImpl, and
 * fetched streams are seen in IptvServer.requests.
 */
package com.dravinex.iptv.ui.live

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso
import com.dravinex.iptv.AppRule
import com.dravinex.iptv.MainActivity
import com.dravinex.iptv.data.local.UserPreferences
import com.dravinex.iptv.data.remote.XtreamCodesApiFactory
import com.dravinex.iptv.data.repository.LiveRepositoryImpl
import com.dravinex.iptv.playerOf
import com.dravinex.iptv.await
import com.dravinex.iptv.appContext
import com.dravinex.iptv.data.repository.FavoritesRepositoryImpl
import com.dravinex.iptv.domain.model.FavoriteType
import com.dravinex.iptv.hasText
import com.dravinex.iptv.userPrefs
import com.dravinex.iptv.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import standin.IptvServer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LiveTest {
    @get:Rule val app = AppRule()
    private val compose get() = app.compose

    private fun openLive(): ActivityScenario<MainActivity> {
        val home = app.launchHome()
        compose.onNodeWithText("TV in diretta").performClick()
        compose.waitForText("Notizie 24")
        return home
    }

    private fun selectChannel(name: String) {
        // Clicks the first node whose text contains the name.
        compose.onAllNodesWithText(name, substring = true).onFirst().performClick()
        // Selection is complete once the exact name appears in two nodes.
        compose.await(5_000) { compose.onAllNodesWithText(name).fetchSemanticsNodes().size == 2 }
    }

    @Test fun theFirstCategoryIsSelectedAndSearchNarrowsByName() {
        openLive()
        // At start only the first category's channels are listed: Notizie Regione shows, Sport Uno
        // appears only after Tutte.
        assertTrue(compose.hasText("Notizie Regione", substring = true))
        assertFalse(compose.hasText("Sport Uno", substring = true))
        compose.onNodeWithText("Tutte").performClick()
        compose.waitForText("Sport Uno", substring = true)
        // Typing SPORT in capitals still finds Sport Uno and hides Notizie 24, so the match
        // ignores case.
        compose.onNodeWithText("Cerca canali").performTextInput("SPORT")
        compose.await(5_000) { !compose.hasText("Notizie 24", substring = true) }
        assertTrue(compose.hasText("Sport Uno", substring = true))
    }

    @Test fun theHeartKeepsAFavouriteForTheFavouritesFilter() {
        openLive()
        // The heart at index 1 marks Notizie Regione, which the favourites store keeps as live id
        // 102.
        compose.onAllNodesWithContentDescription("Preferito")[1].performClick()
        compose.onNodeWithText("⭐ Favoriti").performClick()
        compose.await(5_000) { !compose.hasText("Notizie 24", substring = true) }
        assertTrue(compose.hasText("Notizie Regione", substring = true))
        assertEquals(setOf(102), FavoritesRepositoryImpl(appContext).getFavorites(FavoriteType.LIVE))
    }

    @Test fun aBlockedCategoryAsksForThePin() {
        // blocked_categories is a comma-separated id list; here it holds only 2, the Sport
        // category.
        userPrefs.edit().putBoolean("parental_enabled", true).putString("parental_pin", "1234")
            .putString("blocked_categories", "2").commit()
        openLive()
        compose.onNodeWithText("Sport").performClick()
        compose.waitForText("Categoria bloccata")
        // A wrong PIN shows PIN errato and keeps the channels hidden; the next entry uses
        // replacement so it does not append to 0000.
        compose.onNodeWithText("PIN").performTextInput("0000")
        compose.onNodeWithText("Conferma").performClick()
        compose.waitForText("PIN errato")
        assertFalse(compose.hasText("Sport Uno", substring = true))
        compose.onNodeWithText("PIN").performTextReplacement("1234")
        compose.onNodeWithText("Conferma").performClick()
        compose.waitForText("Sport Uno", substring = true)
        assertFalse(compose.hasText("Categoria bloccata"))
    }

    @Test fun aSelectedChannelPreviewsItsStreamAndShowsItsGuide() {
        openLive()
        selectChannel("Notizie 24")
        compose.waitForText("Telegiornale")
        // the guide starts at the previous hour, in the order of the programmes, titles decoded
        val hour = 3_600_000L
        // The expected slot starts one hour before the current whole hour: the time is cut to
        // whole hours by integer division, then one hour is taken off, so at 14:37 it reads 13:00
        // - 14:00.
        val start = System.currentTimeMillis() / hour * hour - hour
        val fmt = SimpleDateFormat("HH:mm", Locale.getDefault())
        compose.onNodeWithText("${fmt.format(Date(start))} - ${fmt.format(Date(start + hour))}").assertExists()
        // A smaller top edge means higher on screen, so Telegiornale must be listed above Meteo.
        val top = { t: String -> compose.onNodeWithText(t).fetchSemanticsNode().boundsInRoot.top }
        assertTrue(top("Telegiornale") < top("Meteo"))
        // The preview fetched the stream of channel 101.
        compose.await(5_000) { "/live/demo/demo123/101" in IptvServer.requests }
    }

    @Test fun thePreviewPausesWhileTheAppIsStopped() {
        val home = openLive()
        selectChannel("Notizie 24")
        assertTrue(playerOf(home).playWhenReady)
        // CREATED stops the activity and the preview player stops playing when ready; back at
        // RESUMED it plays again.
        home.moveToState(Lifecycle.State.CREATED)
        assertFalse(playerOf(home).playWhenReady)
        home.moveToState(Lifecycle.State.RESUMED)
        assertTrue(playerOf(home).playWhenReady)
    }

    @Test fun anErrorStatusIsAFailureNotAnEmptyList() {
        // Stores server and account directly so the repository runs without the UI.
        userPrefs.edit().putString("base_url", "http://stream.example:2805/").putString("username", "demo").putString("password", "demo123").commit()
        val repository = LiveRepositoryImpl(XtreamCodesApiFactory(), UserPreferences(appContext))
        // Reads the HTTP status from a failed Result, only when its cause is a Retrofit
        // HttpException; otherwise null.
        fun status(result: Result<*>) = (result.exceptionOrNull()?.cause as? HttpException)?.code()
        // The guide of unknown channel 999 fails with 404 instead of succeeding with an empty
        // list.
        assertEquals(404, status(runBlocking { repository.getChannelEpg(999) }))
        userPrefs.edit().putString("password", "sbagliata").commit()
        // With the wrong password, loading categories fails with 401.
        assertEquals(401, status(runBlocking { repository.getCategories() }))
    }

    @Test fun playOpensThePlayerAndBackReturns() {
        openLive()
        selectChannel("Notizie 24")
        // The second node with the channel name starts playback, shown by the Tracce button.
        compose.onAllNodesWithText("Notizie 24")[1].performClick()
        compose.await(5_000) { compose.onAllNodesWithContentDescription("Tracce").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Indietro").performClick()
        // Back from the player returns to the live list and its search field.
        compose.waitForText("Cerca canali")
    }
}
