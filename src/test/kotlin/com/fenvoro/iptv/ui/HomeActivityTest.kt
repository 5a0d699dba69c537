/*
 * Starts the home screen with the username and password extras the login passes, then checks the
 * dashboard, the dialogs, the navigation and the VPN toggle against the local IPTV and panel
 * servers. Before each test, freshCatalogue() empties DataCache and seeds the account preferences
 * that the screen reads for expiry and connection count. text() and click() wrap onActivity so
 * that each view is touched on the main thread. Several checks poll with awaitMain, because
 * counts, heartbeats and refreshes all complete on background work.
 */
package com.fenvoro.iptv.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import com.dravinex.iptv.AppRule
import com.dravinex.iptv.appContext
import com.dravinex.iptv.awaitMain
import com.dravinex.iptv.nextStartedActivity
import com.dravinex.iptv.texts
import com.fenvoro.iptv.R
import com.fenvoro.iptv.api.DataCache
import com.fenvoro.iptv.vpn.VpnManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import standin.IptvServer
import standin.PanelServer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The other version's home screen, started as its login starts it, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    @get:Rule val app = AppRule()
    /**
     * This is the same preferences file the screen reads the account from and writes a newly added
     * account into.
     */
    private val prefs = appContext.getSharedPreferences("fenvoro", Context.MODE_PRIVATE)

    @Before fun freshCatalogue() {
        // Emptying DataCache makes the screen fetch every list again instead of reusing a
        // catalogue loaded by an earlier test.
        DataCache.invalidateAll()
        // exp_date is stored as seconds since the epoch; the user-menu test multiplies it by 1000
        // to build the expected date.
        prefs.edit().putString("username", "demo").putString("password", "demo123")
            .putString("exp_date", "1830297599").putString("max_connections", "2").commit()
    }

    private fun open(username: String = "demo", password: String = "demo123"): ActivityScenario<HomeActivity> =
        app.launch(Intent(appContext, HomeActivity::class.java).putExtra("username", username).putExtra("password", password))

    private fun text(scenario: ActivityScenario<HomeActivity>, id: Int): String {
        var t = ""
        scenario.onActivity { t = it.findViewById<TextView>(id).text.toString() }
        return t
    }

    private fun click(scenario: ActivityScenario<HomeActivity>, id: Int) = scenario.onActivity { it.findViewById<View>(id).performClick() }

    @Test fun withoutCredentialsItGoesToTheLogin() {
        // An empty username is enough to make the screen hand over to LoginActivity instead of
        // showing the dashboard.
        val scenario = open(username = "")
        assertEquals(LoginActivity::class.java.name, scenario.nextStartedActivity()!!.component!!.className)
    }

    @Test fun theDashboardShowsTheAccountAndTheCatalogueCounts() {
        val scenario = open()
        assertEquals("Loggato : demo", text(scenario, R.id.tvLoggedAs))
        assertEquals("Scadenza : 31/12/2027", text(scenario, R.id.tvExpiry))
        // The counts fill in after the lists load, so this waits until the series and live labels
        // are no longer empty.
        awaitMain { text(scenario, R.id.tvSeriesCount).isNotEmpty() && text(scenario, R.id.tvLiveCount).isNotEmpty() }
        assertEquals("4 canali", text(scenario, R.id.tvLiveCount))
        assertEquals("4 film", text(scenario, R.id.tvMovieCount))
        assertEquals("2 serie", text(scenario, R.id.tvSeriesCount))
        // The latest toast confirms that all lists finished loading.
        assertEquals("Liste caricate!", ShadowToast.getTextOfLatestToast())
        val clock = SimpleDateFormat("HH:mm  EEE dd MMM yyyy", Locale.ITALY).format(Date())
        // The pattern starts with "HH:mm" and two spaces, which is seven characters, so
        // substring(7) compares only the weekday and date; a minute rolling over between the
        // screen's clock and this one cannot fail the test.
        assertEquals(clock.substring(7), text(scenario, R.id.tvDateTime).substring(7))
    }

    @Test fun anExpiryWithinAWeekIsWarned() {
        // The expiry is set 3 × 86400 + 3600 seconds ahead, which is three days and one hour, so a
        // whole-day count of the time left gives "3 giorni" and falls inside the one-week warning.
        prefs.edit().putString("exp_date", (System.currentTimeMillis() / 1000 + 3 * 86_400 + 3_600).toString()).commit()
        open()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val shown = dialog.window!!.decorView.texts()
        assertTrue(shown.contains("Abbonamento in Scadenza"))
        // Only the start of the message is checked, so the rest of the warning text may vary.
        assertTrue(shown.any { it.startsWith("Il tuo abbonamento scade tra 3 giorni") })
    }

    @Test fun theHeartbeatReportsTheUser() {
        open(username = "prova", password = "prova1")
        // The heartbeat is sent in the background, so this waits until the panel server has
        // recorded one for the launch username.
        awaitMain { PanelServer.heartbeats.any { it.get("username").asString == "prova" } }
        // Only the newest heartbeat is checked for the app_type field.
        assertEquals("fenvoro", PanelServer.heartbeats.last().get("app_type").asString)
    }

    @Test fun refreshReloadsEveryList() {
        val scenario = open()
        awaitMain { DataCache.allLoaded() }
        // The baseline is taken only after every list has loaded, so the initial load cannot be
        // mistaken for the refresh.
        val before = IptvServer.requests.count { it == "get_series" }
        click(scenario, R.id.btnRefreshLists)
        // The refresh must add exactly one get_series request and leave the cache fully loaded
        // again.
        awaitMain { IptvServer.requests.count { it == "get_series" } == before + 1 && DataCache.allLoaded() }
    }

    @Test fun theCardsAndSettingsOpenTheirScreens() {
        val scenario = open()
        // Each click starts one activity, and nextStartedActivity consumes it, so the assertions
        // read the intents in click order.
        click(scenario, R.id.cardLive)
        scenario.nextStartedActivity()!!.let {
            assertEquals(LiveTvActivity::class.java.name, it.component!!.className)
            assertEquals("demo", it.getStringExtra("username"))
        }
        click(scenario, R.id.cardMovies)
        // The movie and series cards both open ChannelListActivity; the tab extra decides which
        // list it shows.
        assertEquals("movies", scenario.nextStartedActivity()!!.getStringExtra("tab"))
        click(scenario, R.id.cardSeries)
        scenario.nextStartedActivity()!!.let {
            assertEquals(ChannelListActivity::class.java.name, it.component!!.className)
            assertEquals("series", it.getStringExtra("tab"))
        }
        click(scenario, R.id.btnSettings)
        assertEquals(SettingsActivity::class.java.name, scenario.nextStartedActivity()!!.component!!.className)
    }

    @Test fun theVpnLabelTurnsTheTunnelOnAndOff() {
        // The VPN backend is set up before launch so that the label has a backend to toggle.
        VpnManager.initBackend(appContext)
        val scenario = open()
        click(scenario, R.id.tvVpnStatus)
        // Connecting is asynchronous, so this waits for ON; disconnecting updates the label right
        // away, as the next check shows.
        awaitMain { text(scenario, R.id.tvVpnStatus).contains("ON") }
        assertEquals("  VPN UDP ON  ", text(scenario, R.id.tvVpnStatus))
        click(scenario, R.id.tvVpnStatus)
        assertEquals("  VPN UDP OFF  ", text(scenario, R.id.tvVpnStatus))
        // Turning the tunnel off starts a service with the disconnect action on the application
        // context.
        assertEquals("de.blinkt.openvpn.DISCONNECT_VPN", shadowOf(appContext as android.app.Application).nextStartedService.action)
    }

    @Test fun theUserMenuShowsEditsAndAddsAccounts() {
        val scenario = open()
        click(scenario, R.id.btnUser)
        val menu = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The user menu's first item opens an info dialog, whose message is read back from the
        // latest dialog.
        shadowOf(menu).clickOnItem(0)
        val info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        // The expected expiry is formatted from the stored seconds times 1000, in Italian and in
        // the default time zone, the same way the screen is expected to format it.
        assertEquals("Utente: demo\nScadenza: " + SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ITALIAN).format(Date(1830297599000L)) +
            "\nConnessioni max: 2\nVersione app: 3.0", info)

        click(scenario, R.id.btnUser)
        // The third item opens the add-account dialog; its input fields are found by walking the
        // dialog's view tree.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).clickOnItem(2)
        val add = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val fields = (add.window!!.decorView as ViewGroup).let { root -> editTexts(root) }
        // The first field takes the username and the second the password, in tree order.
        fields[0].setText("prova"); fields[1].setText("prova1")
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Running pending main-thread work lets the positive button's handler save the account and
        // start the login before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("prova", prefs.getString("username", null))
        val login = scenario.nextStartedActivity()!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // The flags must equal NEW_TASK combined with CLEAR_TASK exactly, so any other flag on the
        // intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
    }

    /**
     * A depth-first walk that returns every EditText in view order; any view that is neither an
     * EditText nor a group contributes nothing.
     */
    private fun editTexts(v: View): List<android.widget.EditText> = when (v) {
        is android.widget.EditText -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { editTexts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test fun backTwiceLeaves() {
        val scenario = open()
        // Both presses happen inside one onActivity call with no time passing between them: the
        // first only shows the hint toast, and the second finishes the activity.
        scenario.onActivity {
            @Suppress("DEPRECATION") it.onBackPressed()
            assertEquals("Premi ancora per uscire", ShadowToast.getTextOfLatestToast())
            assertTrue(!it.isFinishing)
            @Suppress("DEPRECATION") it.onBackPressed()
            assertTrue(it.isFinishing)
        }
    }
}
