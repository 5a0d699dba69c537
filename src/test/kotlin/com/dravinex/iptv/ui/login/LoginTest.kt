package com.dravinex.iptv.ui.login

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dravinex.iptv.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.PanelServer
import standin.StandIns

/** The login job against the IPTV and panel stand-ins, through the login screen of DraviNexApp. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val prefs = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("dravinex_user_prefs", Context.MODE_PRIVATE)

    @Before fun startStandIns() = StandIns.start()

    private fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    private fun typeCredentials(username: String, password: String) {
        compose.onNodeWithText("Username").performTextInput(username)
        compose.onNodeWithText("Password").performTextInput(password)
        compose.onNodeWithText("Accedi").performClick()
    }

    @Test fun heartbeatFirstThenTheLoginCandidatesInOrder() {
        ActivityScenario.launch(MainActivity::class.java)
        // the typed server can't be reached: the login goes on to the endpoints the heartbeat gave
        compose.onNodeWithText("http://login.example:2805/").performTextReplacement("http://login.example:2806/")
        typeCredentials("demo", "demo123")
        waitForText("Connesso come demo")
        assertEquals("demo", PanelServer.heartbeats.first().get("username").asString)
        assertEquals("http://iptv-server.example:2805/|http://login.example:2805/", prefs.getString("login_endpoints", null))
        assertEquals("http://iptv-server.example:2805/", prefs.getString("base_url", null))
        assertEquals("1830297599", prefs.getString("exp_date", null))
        assertEquals("2", prefs.getString("max_connections", null))
    }

    @Test fun emptyUsernameSendsNothing() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Accedi").performClick()
        compose.onNodeWithText("Inserisci l'username").assertExists()
        compose.waitForIdle()
        assertEquals(0, PanelServer.heartbeats.size)
    }

    @Test fun wrongPasswordShowsTheServersStatusText() {
        ActivityScenario.launch(MainActivity::class.java)
        typeCredentials("demo", "sbagliata")
        waitForText("Utente o password errati")
        assertEquals(null, prefs.getString("username", null))
    }

    @Test fun unreachableServerShowsTheNetworkError() {
        PanelServer.data.addProperty("login_endpoints", "http://login.example:2806/")
        PanelServer.data.getAsJsonObject("server_config").addProperty("stream_server", "http://stream.example:2806/")
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("http://login.example:2805/").performTextReplacement("http://login.example:2806/")
        typeCredentials("demo", "demo123")
        waitForText("Network error", substring = true)
    }

    @Test fun savedCredentialsLogInByThemselves() {
        prefs.edit().putString("username", "prova").putString("password", "prova1").commit()
        ActivityScenario.launch(MainActivity::class.java)
        waitForText("Connesso come prova")
        assertEquals("prova", PanelServer.heartbeats.first().get("username").asString)
    }
}
