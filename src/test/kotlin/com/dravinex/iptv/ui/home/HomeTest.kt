/*
 * Drives MainActivity's home screen through AppRule's Compose rule, checking the account header,
 * the catalogue preload, update offers from PanelServer, navigation to each screen, logout and the
 * external player choice. Each test starts with app.launchHome, then clicks nodes found by text,
 * content description or position, and waits with await or waitForText. Requests are checked on
 * IptvServer.requests, stored settings on userPrefs, and activities the app starts through
 * awaitStartedActivity or nextStartedActivity on the returned scenario.
 */
package com.dravinex.iptv.ui.home

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso
import com.dravinex.iptv.AppRule
import com.dravinex.iptv.appContext
import com.dravinex.iptv.await
import com.dravinex.iptv.hasText
import com.dravinex.iptv.awaitStartedActivity
import com.dravinex.iptv.nextStartedActivity
import com.dravinex.iptv.userPrefs
import com.dravinex.iptv.waitForText
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.IptvServer
import standin.PanelServer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule val app = AppRule()
    private val compose get() = app.compose

    /**
     * The menu button is found only by position, as the first clickable node, so a clickable
     * placed before it in the header would change what this opens.
     */
    private fun openMenu() = compose.onAllNodes(hasClickAction()).onFirst().performClick()
    /**
     * The profile button is the fourth clickable node (index 3); this depends on the order of the
     * header's clickable elements.
     */
    private fun openProfile() = compose.onAllNodes(hasClickAction())[3].performClick()

    @Test fun showsTheStoredAccountAndPreloadsTheCatalogueForLive() {
        app.launchHome()
        // The expiry in epoch seconds is multiplied by 1000 for Date, then formatted dd/MM/yyyy in
        // the default locale, matching the line the header shows.
        val expiry = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(1830297599L * 1000))
        compose.onNodeWithText("Scadenza: $expiry").assertExists()
        compose.onNodeWithText("Stato: Active · Prova: NO · Connessioni: 0/2").assertExists()
        compose.onNodeWithText("VPN UDP OFF").assertExists()
        val preload = listOf("get_live_categories", "get_live_streams", "get_vod_categories", "get_vod_streams", "get_series_categories", "get_series")
        // Waits up to 15 seconds until all six catalogue actions, categories and lists for live,
        // VOD and series, have been requested after home opens.
        compose.await(15_000) { IptvServer.requests.containsAll(preload) }
        Thread.sleep(300) // the answers reach the cache
        compose.waitForIdle()
        compose.onNodeWithText("TV in diretta").performClick()
        compose.waitForText("Notizie 24")
        // Live opened from the cache: no second request for its lists
        assertEquals(IptvServer.requests.toString(), 2, IptvServer.requests.count { it.startsWith("get_live") })
    }

    /**
     * The address the offered update points to; the started view intent must carry exactly this as
     * its data.
     */
    private val updateUrl = "http://updates.example:3456/files/DraviNex_update.apk"

    /** The panel's next heartbeat answer offers version 2.0.0 at [updateUrl]. */
    private fun offerUpdate(force: Boolean) = PanelServer.data.add("update", JsonObject().apply {
        // force=false gives the Nuovo aggiornamento dialog with Annulla, force=true gives
        // Aggiornamento richiesto without it, as the tests below check.
        addProperty("version", "2.0.0"); addProperty("url", updateUrl); addProperty("size", 86); addProperty("force", force)
    })

    @Test fun anUpdateOfferOpensItsUrl() {
        offerUpdate(force = false)
        val home = app.launchHome()
        compose.waitForText("Nuovo aggiornamento")
        compose.onNodeWithText("Annulla").assertExists()
        compose.onNodeWithText("Scarica").performClick()
        // The next activity started from the home scenario must be a view intent for the update
        // URL, and the dialog must be closed after Scarica.
        val intent = compose.awaitStartedActivity(home)
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(updateUrl, intent.dataString)
        assertFalse(compose.hasText("Nuovo aggiornamento"))
    }

    @Test fun aForcedUpdateCannotBeDismissed() {
        offerUpdate(force = true)
        app.launchHome()
        compose.waitForText("Aggiornamento richiesto")
        assertFalse(compose.hasText("Annulla"))
        Espresso.pressBack()
        compose.waitForIdle()
        // Back does not close the forced dialog; it is still shown after the press.
        assertTrue(compose.hasText("Aggiornamento richiesto"))
    }

    @Test fun withNoAppToOpenTheUpdateLinkItSaysSo() {
        offerUpdate(force = false)
        app.launchHome()
        compose.waitForText("Nuovo aggiornamento")
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for an intent no
        // registered activity resolves, so Scarica reaches the app's toast path.
        shadowOf(appContext as Application).checkActivities(true)
        compose.onNodeWithText("Scarica").performClick()
        compose.waitForIdle()
        assertEquals("Nessuna app per aprire il link", ShadowToast.getTextOfLatestToast())
    }

    @Test fun everyHeaderAndMenuItemOpensItsScreen() {
        val home = app.launchHome()
        // Presses back and waits for the home title, so every step below starts again from home.
        fun back(home: String = "DRAVINEX") { Espresso.pressBack(); compose.waitForText(home) }

        openProfile(); compose.onNodeWithText("Info account").performClick()
        compose.waitForText("Subscription Info"); back()
        openMenu(); compose.onNodeWithText("Scelta player").performClick()
        compose.waitForText("Seleziona Player"); back()
        openMenu(); compose.onNodeWithText("Controllo genitori").performClick()
        compose.waitForText("Categorie film"); back()
        openMenu(); compose.onNodeWithText("Guida TV").performClick()
        compose.waitForText("Notizie 24"); back()
        openMenu(); compose.onNodeWithText("Test velocità").performClick()
        // The speed test leaves the app: its view intent is read from the scenario, and no back is
        // needed because home stays in front.
        assertEquals("https://fast.com", compose.awaitStartedActivity(home).dataString)
        compose.onNodeWithContentDescription("Impostazioni").performClick()
        compose.waitForText("Impostazioni"); back()
        // The VPN header button opens the VPN screen, recognised by its Panel TCP text.
        compose.onNodeWithText("VPN").performClick()
        compose.waitForText("Panel TCP"); back()
        compose.onNodeWithText("Film").performClick()
        compose.waitForText("La grande fuga"); back()
        compose.onNodeWithText("Serie TV").performClick()
        compose.waitForText("La casa sul lago"); back()
    }

    @Test fun logoutClearsEverythingAndLeavesHomeBehind() {
        val scenario = app.launchHome()
        openProfile(); compose.onNodeWithText("Esci").performClick()
        compose.waitForText("Accedi")
        // Logout removes the stored username.
        assertNull(userPrefs.getString("username", null))
        Espresso.pressBackUnconditionally()
        // Back on the login screen finishes the activity, which shows home was removed from the
        // back stack.
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test fun accountInfoShowsTheStoredAccount() {
        // Logs in with the prova account, whose status and creation date the info screen must
        // show.
        app.launchHome(username = "prova", password = "prova1")
        openProfile(); compose.onNodeWithText("Info account").performClick()
        compose.waitForText("Subscription Info")
        compose.onNodeWithText("Attiva").assertExists()
        compose.onNodeWithText("Sì").assertExists()
        // The creation date in epoch seconds, times 1000, formatted as MMMM dd, yyyy in the
        // default locale like the info screen.
        val created = SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault()).format(Date(1735689600L * 1000))
        compose.onNodeWithText(created).assertExists()
        Espresso.pressBack()
        compose.waitForText("DRAVINEX")
    }

    @Test fun settingsLogoutClearsTheBackStack() {
        val scenario = app.launchHome()
        compose.onNodeWithContentDescription("Impostazioni").performClick()
        compose.onNodeWithText("Esci").performClick()
        compose.waitForText("Accedi")
        // Logout from settings also clears the stored password.
        assertNull(userPrefs.getString("password", null))
        Espresso.pressBackUnconditionally()
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    /**
     * Opens Scelta player from the menu, picks the named option and returns with back; the choice
     * is stored under preferred_player.
     */
    private fun choosePlayer(name: String) {
        openMenu(); compose.onNodeWithText("Scelta player").performClick()
        compose.onNodeWithText(name).performClick()
        Espresso.pressBack()
    }

    /**
     * The first click on the channel selects it, after which its name shows in two nodes; the node
     * at index 1 then starts playback.
     */
    private fun playFirstChannel() {
        compose.onNodeWithText("TV in diretta").performClick()
        compose.waitForText("Notizie 24")
        compose.onAllNodesWithText("Notizie 24").onFirst().performClick()
        compose.await(5_000) { compose.onAllNodesWithText("Notizie 24").fetchSemanticsNodes().size == 2 }
        compose.onAllNodesWithText("Notizie 24")[1].performClick()
        compose.waitForIdle()
    }

    @Test fun theExternalPlayerChoicePersistsAndTakesTheStream() {
        val pm = shadowOf(appContext.packageManager)
        val vlc = ComponentName("org.videolan.vlc", "org.videolan.vlc.StartActivity")
        pm.addActivityIfNotPresent(vlc)
        pm.addIntentFilterForActivity(vlc, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http"); addDataType("video/*")
        })
        val home = app.launchHome()
        choosePlayer("Player esterno")
        assertEquals("external", userPrefs.getString("preferred_player", null))
        playFirstChannel()
        val intent = compose.awaitStartedActivity(home)
        assertEquals("http://stream.example:2805/live/demo/demo123/101", intent.dataString)
        assertEquals("video/*", intent.type)
        // After handing the stream off, the app is still on the live list.
        compose.waitForText("Notizie 24")
    }

    @Test fun withNoAppToTakeItTheExternalChoicePlaysInside() {
        val home = app.launchHome()
        choosePlayer("Player esterno")
        playFirstChannel()
        // With no app registered for the intent, the in-app player opens (its Tracce button
        // appears) and nothing is started outside.
        compose.await(5_000) { compose.onAllNodesWithContentDescription("Tracce").fetchSemanticsNodes().isNotEmpty() }
        assertNull(home.nextStartedActivity())
    }
}
