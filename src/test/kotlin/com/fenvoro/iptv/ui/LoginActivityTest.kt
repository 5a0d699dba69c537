package com.fenvoro.iptv.ui

import android.content.Context
import android.view.View
import androidx.test.core.app.ActivityScenario
import com.dravinex.iptv.AppRule
import com.dravinex.iptv.appContext
import com.dravinex.iptv.awaitMain
import com.dravinex.iptv.nextStartedActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.IptvServer

/** The other version's login against the IPTV stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @get:Rule val app = AppRule()
    private val prefs = appContext.getSharedPreferences("fenvoro", Context.MODE_PRIVATE)

    private fun login(username: String, password: String): ActivityScenario<LoginActivity> {
        val scenario = app.launch(LoginActivity::class.java)
        scenario.onActivity {
            it.findViewById<android.widget.EditText>(com.fenvoro.iptv.R.id.etUsername).setText(username)
            it.findViewById<android.widget.EditText>(com.fenvoro.iptv.R.id.etPassword).setText(password)
            it.findViewById<View>(com.fenvoro.iptv.R.id.btnLogin).performClick()
        }
        return scenario
    }

    private fun errorOf(scenario: ActivityScenario<LoginActivity>): String {
        var text = ""
        scenario.onActivity { text = it.findViewById<android.widget.TextView>(com.fenvoro.iptv.R.id.tvError).text.toString() }
        return text
    }

    @Test fun emptyFieldsAreRefusedWithoutARequest() {
        val scenario = login("demo", "")
        assertEquals("Inserisci username e password", errorOf(scenario))
        assertTrue(IptvServer.requests.isEmpty())
    }

    @Test fun wrongCredentialsShowTheServersStatus() {
        val scenario = login("demo", "sbagliata")
        awaitMain { errorOf(scenario).isNotEmpty() }
        assertEquals("Utente o password errati", errorOf(scenario))
    }

    @Test fun aLoginSavesTheAccountAndOpensHome() {
        val scenario = login("demo", "demo123")
        var home: android.content.Intent? = null
        awaitMain { home = scenario.nextStartedActivity(); home != null }
        assertEquals(HomeActivity::class.java.name, home!!.component!!.className)
        assertEquals("demo", home!!.getStringExtra("username"))
        assertEquals("demo123", home!!.getStringExtra("password"))
        assertEquals("1830297599", prefs.getString("exp_date", null))
        assertEquals("2", prefs.getString("max_connections", null))
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test fun savedCredentialsLogInByThemselves() {
        prefs.edit().putString("username", "prova").putString("password", "prova1").commit()
        val scenario = app.launch(LoginActivity::class.java)
        var home: android.content.Intent? = null
        awaitMain { home = scenario.nextStartedActivity(); home != null }
        assertEquals("prova", home!!.getStringExtra("username"))
    }
}
