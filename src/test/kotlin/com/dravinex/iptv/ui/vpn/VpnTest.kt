/*
 * Exercises the VPN screen, the automatic connect that the login performs and the VPN footer on
 * home, using Robolectric shadows for consent and traffic counters. Consent is simulated in two
 * steps: ShadowVpnService.setPrepareResult decides whether the app must ask (a non-null intent) or
 * may go ahead (null), and grantConsent answers the pending consent activity with RESULT_OK.
 * Traffic totals are set through ShadowTrafficStats and the Compose clock is advanced so the
 * displayed figures can refresh. The external-app tests check that the profile is written to the
 * cache directory and handed over through the app's FileProvider authority.
 */
package com.dravinex.iptv.ui.vpn

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso
import com.dravinex.iptv.AppRule
import com.dravinex.iptv.MainActivity
import com.dravinex.iptv.advance
import com.dravinex.iptv.appContext
import com.dravinex.iptv.await
import com.dravinex.iptv.hasText
import com.dravinex.iptv.awaitStartedActivity
import com.dravinex.iptv.nextStartedActivity
import com.dravinex.iptv.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowTrafficStats
import org.robolectric.shadows.ShadowVpnService
import standin.PanelServer
import java.io.File

/** The VPN screen, the login's auto-connect and the home footer, on the ics-openvpn stand-in. */
@RunWith(RobolectricTestRunner::class)
class VpnTest {
    @get:Rule val app = AppRule()
    private val compose get() = app.compose

    /** The system's VPN consent screen answers "allow". */
    private fun grantConsent(scenario: ActivityScenario<MainActivity>) {
        // After consent the system would stop asking, so later prepare calls return null.
        ShadowVpnService.setPrepareResult(null)
        scenario.onActivity {
            // Picks up the consent activity that the app started for a result and feeds it back
            // RESULT_OK, as if the user allowed it.
            val request = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, null)
        }
    }

    private fun openVpn(): ActivityScenario<MainActivity> {
        val home = app.launchHome()
        compose.onNodeWithText("VPN").performClick()
        // The server name appears once the server list is loaded, so the Connetti buttons clicked
        // afterwards belong to real entries.
        compose.waitForText("Panel TCP")
        return home
    }

    @Test fun connectAsksForConsentThenConnectsShowsTheBytesAndDisconnects() {
        // A non-null prepare intent means the app has to ask for consent before it can connect.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        val home = openVpn()
        // Connects the first server; the closing assertion expects two Connetti buttons once
        // disconnected, so two servers are listed.
        compose.onAllNodesWithText("Connetti").onFirst().performClick()
        // Lets the click start the consent activity before grantConsent looks for it.
        compose.waitForIdle()
        grantConsent(home)
        compose.waitForText("Connesso a Panel TCP")
        compose.onNodeWithText("Connesso").assertExists()
        // Sets 3 MiB received and 2048 bytes sent; advancing the clock by 1.5 s lets the screen
        // pick up the new totals and show a ↓ figure.
        ShadowTrafficStats.setTotalRxBytes(3 * 1024 * 1024)
        ShadowTrafficStats.setTotalTxBytes(2048)
        compose.advance(1_500)
        compose.waitForText("↓", substring = true)
        // Tapping the Connesso status disconnects, after which both servers offer Connetti again.
        compose.onNodeWithText("Connesso").performClick()
        compose.waitForText("Disconnesso")
        assertEquals(2, compose.onAllNodesWithText("Connetti").fetchSemanticsNodes().size)
    }

    @Test fun homeShowsTheTunnelAndItsProtocol() {
        // With a null prepare result no consent is asked, so the connect goes straight through.
        ShadowVpnService.setPrepareResult(null)
        // the panel's stored "UDP" gives way to the tunnel's profile while it is connected
        openVpn()
        compose.onAllNodesWithText("Connetti").onFirst().performClick()
        compose.waitForText("Connesso a Panel TCP")
        // Leaves the VPN screen for home, where the footer is shown.
        Espresso.pressBack()
        // the footer follows the tunnel as its traffic moves
        ShadowTrafficStats.setTotalRxBytes(4096)
        compose.advance(1_500)
        compose.waitForText("VPN TCP ON")
        // The heartbeat sent to the panel also reports the tunnel as up; last() takes the newest,
        // since more than one may have been sent.
        assertTrue(PanelServer.heartbeats.last().get("vpn_connected").asBoolean)
    }

    @Test fun anExternalAppGetsTheProfileThroughTheFileProvider() {
        val home = openVpn()
        compose.onAllNodesWithText("App esterna").onFirst().performClick()
        // The profile leaves the app through a started activity, which is picked up here.
        val intent = compose.awaitStartedActivity(home)
        assertEquals("application/x-openvpn-profile", intent.type)
        assertEquals("com.dravinex.iptv.fileprovider", intent.data!!.authority)
        // The file name comes from the server name with the space turned into an underscore: Panel
        // TCP becomes Panel_TCP.ovpn.
        assertTrue(File(appContext.cacheDir, "Panel_TCP.ovpn").readText().contains("proto tcp"))
    }

    @Test fun theLoginConnectsToTheFirstServerOnceConsented() {
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        val login = app.launch(MainActivity::class.java)
        // Advancing the clock lets the login reach its VPN step before the consent message is
        // expected.
        compose.advance(1_000)
        compose.waitForText("In attesa del consenso VPN…")
        grantConsent(login)
        compose.waitForText("VPN connessa")
    }

    @Test fun theLoginShowsAConnectError() {
        ShadowVpnService.setPrepareResult(null)
        // Points the tcp certificate at a file that is not a VPN profile, so the connect fails and
        // the login shows the error.
        PanelServer.data.getAsJsonObject("certs").addProperty("tcp", "catalogue.json")
        app.launch(MainActivity::class.java)
        compose.advance(1_000)
        compose.waitForText("Errore connessione VPN", substring = true)
    }

    @Test fun theLoginHandsTheProfileToAnExternalApp() {
        val login = app.launch(MainActivity::class.java)
        compose.advance(1_000)
        compose.waitForText("In attesa del consenso VPN…")
        // Consumes the consent request, so the next started activity read below is the profile
        // hand-off.
        login.nextStartedActivity() // the consent screen
        compose.onNodeWithText("VPN con app esterna").performClick()
        // Waits for the profile file first, then idles so the view intent has been started before
        // it is read.
        compose.await(10_000) { File(appContext.cacheDir, "Panel_TCP.ovpn").exists() }
        compose.waitForIdle()
        val intent = compose.awaitStartedActivity(login)
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("com.dravinex.iptv.fileprovider", intent.data!!.authority)
        // No file-preparation error may have been shown along the way.
        assertTrue(!compose.hasText("Errore preparazione file VPN"))
    }

    @Test fun theLoginSaysToInstallAClientWhenNoAppTakesTheProfile() {
        val login = app.launch(MainActivity::class.java)
        compose.advance(1_000)
        compose.waitForText("In attesa del consenso VPN…")
        login.nextStartedActivity() // the consent screen
        // With activity checking on, Robolectric refuses to start an activity that nothing
        // installed resolves, which is the case the toast covers.
        shadowOf(appContext as Application).checkActivities(true)
        compose.onNodeWithText("VPN con app esterna").performClick()
        compose.await(10_000) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Installa un client OpenVPN (es. OpenVPN Connect)", ShadowToast.getTextOfLatestToast())
    }
}
