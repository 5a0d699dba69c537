/*
 * Robolectric tests that open SettingsActivity through AppRule and drive it by clicking views,
 * then read back its effects: section visibility, the dravinex_settings and fenvoro preferences,
 * toasts and dialogs, DataCache, SpeedTestServer's counters and VpnManager's tunnel. Views are
 * fetched with the view() extension, and waits for background work go through awaitMain on a
 * visible status text. The last test follows the protocol switch from start to end: the password
 * prompt, the protocol dialog, the saved choice, the connectionState broadcast when the old tunnel
 * goes down, and the reconnect with a TCP profile.
 */
package com.fenvoro.iptv.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.test.core.app.ActivityScenario
import com.dravinex.iptv.AppRule
import com.dravinex.iptv.appContext
import com.dravinex.iptv.awaitMain
import com.dravinex.iptv.connectFenvoroVpn
import com.dravinex.iptv.deliverStartedServices
import com.dravinex.iptv.find
import com.dravinex.iptv.findText
import com.dravinex.iptv.texts
import com.fenvoro.iptv.R
import com.fenvoro.iptv.api.DataCache
import com.fenvoro.iptv.vpn.VpnManager
import de.blinkt.openvpn.core.ProfileManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.SpeedTestServer

/** The other version's settings: sections, saved settings, player, speed test and the VPN protocol. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    @get:Rule val app = AppRule()
    /**
     * A getter, so each read fetches the preferences again after the clicks that wrote them.
     */
    private val settings get() = appContext.getSharedPreferences("dravinex_settings", Context.MODE_PRIVATE)

    private fun open(): ActivityScenario<SettingsActivity> = app.launch(SettingsActivity::class.java)

    /**
     * onActivity runs the block on the main thread and returns only when it has finished, so v is
     * already set when it is read; !! turns an unknown id into a test failure.
     */
    private fun <T : View> ActivityScenario<SettingsActivity>.view(id: Int): T {
        var v: T? = null
        onActivity { v = it.findViewById(id) }
        return v!!
    }

    @Test fun theMenuShowsOneSectionAtATime() {
        val scenario = open()
        // The general section is the one shown when the activity opens.
        assertEquals(View.VISIBLE, scenario.view<View>(R.id.sectionGenerali).visibility)
        scenario.view<View>(R.id.menuGuidaTv).performClick()
        assertEquals(View.VISIBLE, scenario.view<View>(R.id.sectionGuidaTv).visibility)
        assertEquals(View.GONE, scenario.view<View>(R.id.sectionGenerali).visibility)
        // The chosen menu entry is also marked selected, not just its section shown.
        assertTrue(scenario.view<View>(R.id.menuGuidaTv).isSelected)
    }

    @Test fun settingsAreSavedAndReadBack() {
        val scenario = open()
        // The default user agent shows before anything has been saved.
        assertEquals("DRAVINEXPlayer", scenario.view<EditText>(R.id.etUserAgent).text.toString())
        scenario.view<CheckBox>(R.id.cbAutoStart).isChecked = false
        scenario.view<Spinner>(R.id.spinnerAutoNext).setSelection(1)
        scenario.view<EditText>(R.id.etUserAgent).setText("Prova/1.0")
        scenario.view<CheckBox>(com.dravinex.iptv.R.id.cbHardwareDecoder).isChecked = false
        scenario.view<View>(R.id.btnSaveGenerali).performClick()
        // Saving the general section finishes the activity.
        scenario.onActivity { assertTrue(it.isFinishing) }
        assertFalse(settings.getBoolean("auto_start", true))
        // Spinner position 1 is stored as the int 1 under auto_next_delay.
        assertEquals(1, settings.getInt("auto_next_delay", 0))
        assertFalse(settings.getBoolean("hardware_decoder", true))
        // A fresh launch proves the values came back from storage rather than from the old views.
        val again = open()
        assertEquals("Prova/1.0", again.view<EditText>(R.id.etUserAgent).text.toString())
        assertEquals(1, again.view<Spinner>(R.id.spinnerAutoNext).selectedItemPosition)
    }

    @Test fun clearingTheCacheAndRefreshingTheGuide() {
        // Marks the live data as loaded so that clearing the cache has a flag to reset.
        DataCache.liveLoaded = true
        // Credentials are stored before the activity opens, for the guide refresh below.
        appContext.getSharedPreferences("fenvoro", Context.MODE_PRIVATE).edit().putString("username", "demo").putString("password", "demo123").commit()
        val scenario = open()
        scenario.view<View>(R.id.btnClearCache).performClick()
        assertFalse(DataCache.liveLoaded)
        assertEquals("Cache cancellata!", ShadowToast.getTextOfLatestToast())
        scenario.view<View>(R.id.btnRefreshEpg).performClick()
        // The guide refresh finishes in the background, so the test waits for the status text to
        // change.
        awaitMain { scenario.view<TextView>(R.id.tvEpgStatus).text == "EPG aggiornato" }
    }

    @Test fun aParentalPinMustHaveFourDigits() {
        val scenario = open()
        scenario.view<CheckBox>(R.id.cbParentalEnabled).isChecked = true
        scenario.view<EditText>(R.id.etParentalPin).setText("12")
        scenario.view<View>(R.id.btnSaveParental).performClick()
        assertEquals("Il PIN deve essere di 4 cifre", ShadowToast.getTextOfLatestToast())
        // A two-digit PIN is refused with a toast, and no parental_pin key is written at all.
        assertFalse(settings.contains("parental_pin"))
        scenario.view<EditText>(R.id.etParentalPin).setText("1234")
        scenario.view<View>(R.id.btnSaveParental).performClick()
        assertEquals("1234", settings.getString("parental_pin", null))
    }

    @Test fun thePlayerChoiceTellsWhetherMxPlayerIsInstalled() {
        // With no MX Player package installed, the list holds a single line that starts with the
        // warning.
        assertTrue(open().view<LinearLayout>(R.id.layoutExternalPlayers).texts().single().startsWith("⚠️ MX Player non installato"))
        // Registers this package name with Robolectric's package manager, so only activities
        // opened after this call see it as installed.
        shadowOf(appContext.packageManager).installPackage(PackageInfo().apply { packageName = "com.mxtech.videoplayer.pro" })
        val scenario = open()
        assertEquals(listOf("✅ MX Player installato"), scenario.view<LinearLayout>(R.id.layoutExternalPlayers).texts())
        scenario.view<Spinner>(R.id.spinnerPlayer).setSelection(1)
        scenario.view<View>(R.id.btnSavePlayer).performClick()
        // Spinner position 1, once saved, is what getSelectedPlayer returns.
        scenario.onActivity { assertEquals(1, SettingsActivity.getSelectedPlayer(it)) }
    }

    @Test fun theSpeedTestMeasuresAgainstThePanelAndTheSpeedTestHost() {
        // The speed-test server must be running before the test starts.
        SpeedTestServer.start()
        val scenario = open()
        scenario.view<View>(R.id.btnStartSpeedtest).performClick()
        awaitMain(30_000) { scenario.view<TextView>(R.id.tvSpeedtestStatus).text == "Test completato" }
        assertTrue(scenario.view<TextView>(R.id.tvPing).text.endsWith(" ms"))
        assertTrue(scenario.view<TextView>(R.id.tvDownloadSpeed).text.endsWith(" Mbps"))
        // The finished test must count three downloads and exactly 1,000,000 uploaded bytes, and
        // its progress bar must end at 100.
        assertEquals(3, SpeedTestServer.downloads.get())
        assertEquals(1_000_000L, SpeedTestServer.uploadedBytes.get())
        assertEquals(100, scenario.view<android.widget.ProgressBar>(R.id.progressSpeedtest).progress)
    }

    @Test fun theHiddenProtocolSwitchReconnectsWithTheOtherProtocol() {
        VpnManager.initBackend(appContext)
        VpnManager.selectedProtocol = "udp"
        // A UDP tunnel is brought up before the screen opens, so that the protocol dialog has a
        // current protocol to show.
        assertTrue(connectFenvoroVpn().isSuccess)
        val scenario = open()
        // on a phone the speed test entry becomes the protocol entry
        val entry = scenario.view<TextView>(com.dravinex.iptv.R.id.menuSpeedtest)
        // On a phone the label is "Protocollo" with two leading spaces.
        assertEquals("  Protocollo", entry.text.toString())
        entry.performClick()
        val prompt = ShadowDialog.getLatestDialog()
        val field = prompt.window!!.decorView.find { it is EditText } as EditText
        field.setText("0000")
        prompt.window!!.decorView.findText("CONFERMA")!!.performClick()
        // A wrong password gives a toast and leaves the prompt open, so the same field is reused
        // for the next entry.
        assertEquals("Password errata", ShadowToast.getTextOfLatestToast())
        field.setText("1809")
        prompt.window!!.decorView.findText("CONFERMA")!!.performClick()
        // Once the password is accepted, the protocol dialog becomes the latest dialog.
        val protocols = ShadowDialog.getLatestDialog()
        val states = mutableListOf<String>()
        // Registered after the password step and before the choice, so only states caused by the
        // switch are collected.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context?, i: Intent?) { i?.getStringExtra("state")?.let { states += it } }
        }, IntentFilter("connectionState"))
        assertTrue(protocols.window!!.decorView.texts().contains("Protocollo attuale: UDP"))
        protocols.window!!.decorView.findText("TCP")!!.performClick()
        // The choice is stored in lower case under vpn_protocol.
        assertEquals("tcp", appContext.getSharedPreferences("fenvoro", Context.MODE_PRIVATE).getString("vpn_protocol", null))
        // the old tunnel is taken down at once
        deliverStartedServices()
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one state has arrived by now, which means the reconnect must not begin before
        // the old tunnel has gone down.
        assertEquals(listOf("NOPROCESS"), states)
        assertFalse(VpnManager.isConnected())
        // and the reconnect brings up the TCP profile
        awaitMain(20_000) { VpnManager.isConnected() }
        // The newest profile must be built from a TCP config.
        assertTrue(ProfileManager.getInstance(appContext).profiles.last().mConfig.contains("proto tcp"))
    }
}
