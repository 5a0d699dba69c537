/*
 * Fills in and submits the login form, and checks validation, server errors, account saving,
 * automatic login from saved credentials and the VPN that the screen brings up after consent.
 * login() types into the form and clicks the button on a given or freshly launched scenario, and
 * awaitHome() polls the started intents until one names a component. answerConsent() feeds a
 * result back for the activity the screen started for a result, so both the approved and refused
 * paths can be driven. After each test the tunnel is disconnected, so that no test starts with it
 * up.
 */
package com.fenvoro.iptv.ui

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import androidx.test.core.app.ActivityScenario
import com.dravinex.iptv.AppRule
import com.dravinex.iptv.appContext
import com.dravinex.iptv.awaitMain
import com.dravinex.iptv.nextStartedActivity
import com.fenvoro.iptv.vpn.VpnManager
import de.blinkt.openvpn.core.ProfileManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.IptvServer

/** The other version's login against the IPTV stand-in, and its VPN on the ics-openvpn stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @get:Rule val app = AppRule()
    private val prefs = appContext.getSharedPreferences("fenvoro", Context.MODE_PRIVATE)

    /**
     * Disconnecting after each test keeps a tunnel brought up by one test from affecting the next.
     */
    @After fun tunnelStaysDown() = VpnManager.disconnect(appContext)

    private fun login(
        username: String, password: String, scenario: ActivityScenario<LoginActivity> = app.launch(LoginActivity::class.java)
    ): ActivityScenario<LoginActivity> {
        scenario.onActivity {
            it.findViewById<android.widget.EditText>(com.fenvoro.iptv.R.id.etUsername).setText(username)
            it.findViewById<android.widget.EditText>(com.fenvoro.iptv.R.id.etPassword).setText(password)
            it.findViewById<View>(com.fenvoro.iptv.R.id.btnLogin).performClick()
        }
        return scenario
    }

    private fun textOf(scenario: ActivityScenario<LoginActivity>, id: Int): String {
        var text = ""
        scenario.onActivity { text = it.findViewById<android.widget.TextView>(id).text.toString() }
        return text
    }

    private fun errorOf(scenario: ActivityScenario<LoginActivity>) = textOf(scenario, com.fenvoro.iptv.R.id.tvError)

    /** The activity the login opened, past the VPN consent screen it also started. */
    private fun awaitHome(scenario: ActivityScenario<LoginActivity>): android.content.Intent {
        var home: android.content.Intent? = null
        // Each poll removes the next started intent; one without a component is dropped and the
        // wait goes on, so only an explicit activity intent ends the wait.
        awaitMain { home = scenario.nextStartedActivity()?.takeIf { it.component != null }; home != null }
        return home!!
    }

    /** The system's VPN consent screen, which the login asks for, answers [resultCode]. */
    private fun answerConsent(scenario: ActivityScenario<LoginActivity>, resultCode: Int) = scenario.onActivity {
        // This takes the most recent activity the screen started for a result and returns
        // resultCode to the screen with no data.
        val request = shadowOf(it).nextStartedActivityForResult
        shadowOf(it).receiveResult(request.intent, resultCode, null)
    }

    private fun vpnStatus(scenario: ActivityScenario<LoginActivity>) = textOf(scenario, com.fenvoro.iptv.R.id.tvVpnStatus)

    @Test fun onceConsentedTheVpnComesUpWithTheSelectedProtocol() {
        // The protocol is read from the preferences before launch, so the label shows TCP even
        // before any connection.
        prefs.edit().putString("vpn_protocol", "tcp").commit()
        val scenario = app.launch(LoginActivity::class.java)
        assertEquals("VPN TCP OFF", vpnStatus(scenario))
        answerConsent(scenario, Activity.RESULT_OK)
        // Bringing the tunnel up can take a while, so this waits up to 25000 ms.
        awaitMain(25_000) { vpnStatus(scenario) == "VPN TCP ON" }
        // The newest saved VPN profile's config must name the TCP protocol.
        assertTrue(ProfileManager.getInstance(appContext).profiles.last().mConfig.contains("proto tcp"))
    }

    @Test fun aRefusedConsentLeavesTheVpnOffAndTheLoginUsable() {
        val scenario = app.launch(LoginActivity::class.java)
        answerConsent(scenario, Activity.RESULT_CANCELED)
        // The pause and the main-looper idle give any connection work started by the refusal time
        // to run before the state is checked.
        Thread.sleep(1_000)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(VpnManager.isConnected())
        // With no protocol saved, the label shows UDP.
        assertEquals("VPN UDP OFF", vpnStatus(scenario))
        login("demo", "demo123", scenario)
        val home = awaitHome(scenario)
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
    }

    @Test fun emptyFieldsAreRefusedWithoutARequest() {
        val scenario = login("demo", "")
        assertEquals("Inserisci username e password", errorOf(scenario))
        // No request reaching the server shows that validation happens before any network call.
        assertTrue(IptvServer.requests.isEmpty())
    }

    @Test fun wrongCredentialsShowTheServersStatus() {
        val scenario = login("demo", "sbagliata")
        awaitMain { errorOf(scenario).isNotEmpty() }
        // The error text shown for a refused login is expected to be this message.
        assertEquals("Utente o password errati", errorOf(scenario))
    }

    @Test fun aLoginSavesTheAccountAndOpensHome() {
        val scenario = login("demo", "demo123")
        val home = awaitHome(scenario)
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertEquals("demo", home.getStringExtra("username"))
        assertEquals("demo123", home.getStringExtra("password"))
        // The expiry and connection limit from the server response are saved as strings.
        assertEquals("1830297599", prefs.getString("exp_date", null))
        assertEquals("2", prefs.getString("max_connections", null))
        // The login finishes itself after opening home.
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test fun savedCredentialsLogInByThemselves() {
        // With an account already saved, launching the screen logs in by itself, without typing in
        // the form or clicking the button.
        prefs.edit().putString("username", "prova").putString("password", "prova1").commit()
        val scenario = app.launch(LoginActivity::class.java)
        val home = awaitHome(scenario)
        assertEquals("prova", home.getStringExtra("username"))
    }
}
