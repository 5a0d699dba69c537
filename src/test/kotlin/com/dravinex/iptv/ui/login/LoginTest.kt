/*
 * Runs the login flow of MainActivity against IptvServer and PanelServer: a heartbeat to the panel
 * goes first, then login is tried at each endpoint in turn, with the results stored in userPrefs.
 * typeCredentials fills both fields and presses Accedi. Further tests cover an empty username, a
 * wrong password, an unreachable server, saved credentials and keeping the password out of
 * OkHttp's log.
 */
package com.dravinex.iptv.ui.login

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dravinex.iptv.AppRule
import com.dravinex.iptv.MainActivity
import com.dravinex.iptv.userPrefs
import com.dravinex.iptv.waitForText
import org.junit.Assert.assertEquals
import okhttp3.OkHttpClient
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.PanelServer
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

/** The login job against the IPTV and panel stand-ins, through the login screen of DraviNexApp. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule val app = AppRule()
    private val compose get() = app.compose
    /**
     * Read through a getter on every use, like compose.
     */
    private val prefs get() = userPrefs

    private fun typeCredentials(username: String, password: String) {
        compose.onNodeWithText("Username").performTextInput(username)
        compose.onNodeWithText("Password").performTextInput(password)
        compose.onNodeWithText("Accedi").performClick()
    }

    @Test fun heartbeatFirstThenTheLoginCandidatesInOrder() {
        app.launch(MainActivity::class.java)
        // the typed server can't be reached: the login goes on to the endpoints the heartbeat gave
        compose.onNodeWithText("http://login.example:2805/").performTextReplacement("http://login.example:2806/")
        typeCredentials("demo", "demo123")
        compose.waitForText("Connesso come demo")
        // The first heartbeat the panel received carries the typed username.
        assertEquals("demo", PanelServer.heartbeats.first().get("username").asString)
        // The heartbeat's endpoints are stored joined by |, the panel's server before the default
        // login address; base_url keeps the one that answered.
        assertEquals("http://iptv-server.example:2805/|http://login.example:2805/", prefs.getString("login_endpoints", null))
        assertEquals("http://iptv-server.example:2805/", prefs.getString("base_url", null))
        // Expiry and connection limit are stored as strings.
        assertEquals("1830297599", prefs.getString("exp_date", null))
        assertEquals("2", prefs.getString("max_connections", null))
    }

    @Test fun theCredentialsStayOutOfTheLog() {
        val logged = mutableListOf<String>()
        // Collects every message published to the java.util.logging logger named after
        // OkHttpClient while the login runs.
        val okHttpLog = Logger.getLogger(OkHttpClient::class.java.name)
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        }
        okHttpLog.addHandler(handler)
        try {
            app.launch(MainActivity::class.java)
            typeCredentials("demo", "demo123")
            compose.waitForText("Connesso come demo")
        } finally {
            // Removed in finally so the handler does not stay on the shared logger after a failing
            // login.
            okHttpLog.removeHandler(handler)
        }
        // Compared as lists so a failure prints the lines that held the password.
        assertEquals(emptyList<String>(), logged.filter { "demo123" in it })
    }

    @Test fun emptyUsernameSendsNothing() {
        app.launch(MainActivity::class.java)
        compose.onNodeWithText("Accedi").performClick()
        // The validation message shows at once; waitForIdle lets any pending work run before
        // checking that no heartbeat was sent.
        compose.onNodeWithText("Inserisci l'username").assertExists()
        compose.waitForIdle()
        assertEquals(0, PanelServer.heartbeats.size)
    }

    @Test fun wrongPasswordShowsTheServersStatusText() {
        app.launch(MainActivity::class.java)
        typeCredentials("demo", "sbagliata")
        compose.waitForText("Utente o password errati")
        // A failed login stores no username.
        assertEquals(null, prefs.getString("username", null))
    }

    @Test fun unreachableServerShowsTheNetworkError() {
        // Both the heartbeat's login endpoint and the stream server use port 2806, so with the
        // typed address also on 2806 no candidate answers.
        PanelServer.data.addProperty("login_endpoints", "http://login.example:2806/")
        PanelServer.data.getAsJsonObject("server_config").addProperty("stream_server", "http://stream.example:2806/")
        app.launch(MainActivity::class.java)
        compose.onNodeWithText("http://login.example:2805/").performTextReplacement("http://login.example:2806/")
        typeCredentials("demo", "demo123")
        compose.waitForText("Network error", substring = true)
    }

    @Test fun savedCredentialsLogInByThemselves() {
        // With stored credentials the app logs in on launch without typing, and the heartbeat
        // carries the stored username.
        prefs.edit().putString("username", "prova").putString("password", "prova1").commit()
        app.launch(MainActivity::class.java)
        compose.waitForText("Connesso come prova")
        assertEquals("prova", PanelServer.heartbeats.first().get("username").asString)
    }
}
