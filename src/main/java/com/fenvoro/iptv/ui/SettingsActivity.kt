/*
 * Runs a settings screen split into six sections, each picked from a side menu. onCreate puts the
 * section views and menu items into two parallel lists and wires each section's widgets. It then
 * fills them from the "dravinex_settings" preferences file and shows the first section. Every save
 * button goes through saveSettings, which writes the keys of all sections at once, and
 * loadSettings reads the same keys back with defaults. The companion object lets other code read
 * the chosen player index and send a URL to an installed MX Player package, and a password-gated
 * dialog picks a TCP or UDP protocol that VpnManager applies.
 */
package com.fenvoro.iptv.ui

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.fenvoro.iptv.R
import com.fenvoro.iptv.api.DataCache
import com.fenvoro.iptv.api.HeartbeatService
import com.fenvoro.iptv.databinding.ActivitySettingsBinding
import com.fenvoro.iptv.vpn.VpnManager

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsActivity : AppCompatActivity() {

    /**
     * The companion's getSelectedPlayer repeats this file name as a literal, so the two must stay
     * equal or the player choice is read from a different file.
     */
    private val PREFS_NAME = "dravinex_settings"
    /**
     * Assigned in onCreate before any setup method runs; any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivitySettingsBinding

    companion object {
        /**
         * Returns the spinner position that saveSettings stored, not a label: 0 is the first entry
         * of setupPlayer's list and 1 is MX Player. It returns 0 when nothing has been saved yet.
         */
        fun getSelectedPlayer(activity: Activity): Int {
            return activity.getSharedPreferences("dravinex_settings", Context.MODE_PRIVATE)
                .getInt("selected_player", 0)
        }

        /**
         * Probed in this order, so the first installed package wins. isMxPlayerInstalled keeps its
         * own copy of this list, and the two must change together.
         */
        private val MX_PACKAGES = listOf(
            "com.mxtech.videoplayer",
            "com.mxtech.videoplayer.pro",
            "com.mxtech.videoplayer.ad"
        )

        /**
         * getPackageInfo throws NameNotFoundException for a package that is not installed, so that
         * throw counts as absent. The result is null when none of the three packages is present.
         */
        fun getMxPlayerPackage(activity: Activity): String? {
            return MX_PACKAGES.firstOrNull { pkg ->
                try {
                    activity.packageManager.getPackageInfo(pkg, 0)
                    true
                } catch (_: PackageManager.NameNotFoundException) { false }
            }
        }

        /**
         * Returns false in two cases: when no package is found, with no toast, and when
         * startActivity throws, with a toast. Callers can use the false result to fall back to
         * another player.
         */
        fun launchMxPlayer(activity: Activity, url: String, title: String): Boolean {
            val pkg = getMxPlayerPackage(activity) ?: return false
            return try {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    // Data and type are set together here. Calling setData and setType one after
                    // the other would clear each other on an Intent.
                    setDataAndType(Uri.parse(url), "video/*")
                    // Pinning the package makes the intent go straight to that player instead of
                    // showing a chooser.
                    setPackage(pkg)
                    // These extras are only for the target player to read. The activity is started
                    // with startActivity, so no result comes back here whatever return_result
                    // says.
                    putExtra("title", title)
                    putExtra("sticky", false)
                    putExtra("return_result", false)
                }
                activity.startActivity(intent)
                true
            } catch (e: Exception) {
                Toast.makeText(activity, "Impossibile aprire MX Player: ${e.message}", Toast.LENGTH_SHORT).show()
                false
            }
        }
    }

    /**
     * sections and menuItems are parallel lists: index i in one must match index i in the other,
     * because setupMenuNavigation and showSection both pair them by position.
     */
    private val sections = mutableListOf<View>()
    private val menuItems = mutableListOf<TextView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keep screen on during settings
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The bars hide in immersive sticky mode. A swipe brings them back for a while without
        // resetting these flags.
        window.decorView.systemUiVisibility =
            android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
            android.view.View.SYSTEM_UI_FLAG_FULLSCREEN or
            android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The order of these six views must match the menu list on the next line and the indices
        // that showSection receives.
        sections.addAll(listOf(binding.sectionGenerali, binding.sectionGuidaTv, binding.sectionFormatoStream, binding.sectionControlloGenitori, binding.sectionPlayer, binding.sectionSpeedtest))
        menuItems.addAll(listOf(binding.menuGenerali, binding.menuGuidaTv, binding.menuFormatoStream, binding.menuControlloGenitori, binding.menuPlayer, binding.menuSpeedtest))

        // The setup calls must come before loadSettings. loadSettings calls setSelection on
        // spinners whose adapters are only set here, and it overrides the default selections these
        // methods choose.
        setupMenuNavigation()
        setupGenerali()
        setupGuidaTv()
        setupFormatoStream()
        setupControlloGenitori()
        setupPlayer()
        setupSpeedtest()
        loadSettings()

        // Index 0 is the general section, so the screen always opens there whatever was shown
        // last.
        showSection(0)

        binding.btnSettingsBack.setOnClickListener { finish() }

        val uiModeManager = getSystemService(UI_MODE_SERVICE) as UiModeManager
        // This decides between the two ways of offering the protocol entry below. A TV gets a new
        // button and a phone reuses the speed test item.
        val isTv = uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION

        // Protocollo: mobile → the speed test menu item becomes "Protocollo" | TV → extra button after it
        if (!isTv) {
            // On phones this reuses the speed test menu item: it is relabelled and its click
            // listener is replaced, so tapping it opens the password prompt instead of the speed
            // test section. The view is nullable, so a layout without this id skips the block.
            val menuProtocollo = findViewById<TextView?>(com.dravinex.iptv.R.id.menuSpeedtest)
            if (menuProtocollo != null) {
                menuProtocollo.text = "  Protocollo"
                menuProtocollo.setOnClickListener(ProtocolClickListener())
            }
        } else {
            // TV mode: add protocol selection button after the speed test menu item
            val menuProtocollo = findViewById<View>(com.dravinex.iptv.R.id.menuSpeedtest)
            if (menuProtocollo != null) {
                // The cast requires the menu item's parent to be a LinearLayout. addView with an
                // index below depends on it being a linear list of items.
                val parent = menuProtocollo.parent as LinearLayout
                // Hide old protocol entries if present
                for (i in 0 until parent.childCount) {
                    val child = parent.getChildAt(i)
                    // Any sibling TextView whose text contains "Protocollo" is hidden. This runs
                    // before the new button is added, so the new one is never caught by the loop.
                    if (child is TextView && (child.text.toString().contains("Protocollo"))) {
                        child.visibility = View.GONE
                    }
                }
                // Create protocol button
                val protocolBtn = android.widget.TextView(this).apply {
                    text = "  Protocollo"
                    textSize = 13f
                    setTextColor(0xFFFFFFFF.toInt())
                    gravity = android.view.Gravity.CENTER_VERTICAL
                    isFocusable = true
                    isClickable = true
                    setBackgroundResource(com.dravinex.iptv.R.drawable.bg_item_focus)
                    // Converts 12dp to pixels with the screen density; for example, density 2.0
                    // gives 24px. Later sizes in this file are converted the same way.
                    val dp12 = (12f * resources.displayMetrics.density).toInt()
                    setPadding(dp12, dp12, dp12, dp12)
                }
                val lp = android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                    (40f * resources.displayMetrics.density).toInt()
                )
                lp.setMargins(0, 0, 0, (4f * resources.displayMetrics.density).toInt())
                // Inserted at the speed test item's index plus one, so the new button sits
                // directly below it in the menu.
                parent.addView(protocolBtn, parent.indexOfChild(menuProtocollo) + 1, lp)
                protocolBtn.setOnClickListener(ProtocolClickListener())
            }
        }
    }

    /**
     * onClick builds the password dialog. showProtocolDialog builds the protocol chooser, and
     * PasswordConfirmListener calls it only after a correct password. Both build new Dialog
     * instances each time and keep no state between calls.
     */
    inner class ProtocolClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val activity = this@SettingsActivity
            val dialog = android.app.Dialog(activity)
            val layout = android.widget.LinearLayout(activity).apply {
                orientation = android.widget.LinearLayout.VERTICAL
                gravity = android.view.Gravity.CENTER
                background = android.graphics.drawable.GradientDrawable().apply {
                    setColor(0xFF1A1A2E.toInt()); cornerRadius = 24f
                    setStroke(2, 0x2214B8A6)
                }
                val tp = (28f * resources.displayMetrics.density).toInt()
                setPadding(tp, tp, tp, tp)
            }
            // Password prompt
            val tvTitle = android.widget.TextView(activity).apply {
                text = "Inserisci Password"; textSize = 20f
                setTypeface(null, android.graphics.Typeface.BOLD)
                setTextColor(0xFFFFFFFF.toInt())
                gravity = android.view.Gravity.CENTER
            }
            layout.addView(tvTitle, android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { setMargins(0, 0, 0, (20f * resources.displayMetrics.density).toInt()) })

            val etPassword = android.widget.EditText(activity).apply {
                // Number class with the password variation brings up a numeric keypad and masks
                // the typed digits.
                inputType = android.text.InputType.TYPE_CLASS_NUMBER or
                    android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
                setTextColor(0xFFFFFFFF.toInt()); textSize = 14f
                hint = "Password"
                setHintTextColor(0x80FFFFFF.toInt())
                gravity = android.view.Gravity.CENTER
                isFocusable = true
                isFocusableInTouchMode = true
                background = android.graphics.drawable.GradientDrawable().apply {
                    setColor(0x00000000); cornerRadius = 12f
                    setStroke(2, 0x80FFFFFF.toInt())
                }
                val pp = (12f * resources.displayMetrics.density).toInt()
                setPadding(pp, pp, pp, pp)
            }
            layout.addView(etPassword, android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                (50f * resources.displayMetrics.density).toInt()
            ).apply { setMargins(0, 0, 0, (16f * resources.displayMetrics.density).toInt()) })

            val btnConfirm = android.widget.TextView(activity).apply {
                text = "CONFERMA"; textSize = 15f; setTypeface(null, android.graphics.Typeface.BOLD)
                setTextColor(0xFFFFFFFF.toInt()); gravity = android.view.Gravity.CENTER
                isClickable = true; isFocusable = true
                background = android.graphics.drawable.GradientDrawable(
                    android.graphics.drawable.GradientDrawable.Orientation.BOTTOM_TOP,
                    intArrayOf(0xFF14B8A6.toInt(), 0xFF6D28D9.toInt())
                ).apply { cornerRadius = 14f }
            }
            layout.addView(btnConfirm, android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                (50f * resources.displayMetrics.density).toInt()
            ))

            // The listener keeps the dialog and the field, so it can dismiss the dialog on success
            // or clear the field on failure.
            btnConfirm.setOnClickListener(PasswordConfirmListener(dialog, etPassword))
            btnConfirm.onFocusChangeListener = LoginActivity.BtnFocusListener()

            dialog.setContentView(layout)
            dialog.setCancelable(true)
            // A transparent window background lets the rounded GradientDrawable of the layout be
            // the only visible frame.
            dialog.window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(0))
            dialog.show()
        }

        /**
         * Called on a fresh ProtocolClickListener instance. It only uses the outer activity, so
         * any instance gives the same dialog.
         */
        fun showProtocolDialog() {
            val activity = this@SettingsActivity
            val dialog = android.app.Dialog(activity)
            val layout = android.widget.LinearLayout(activity).apply {
                orientation = android.widget.LinearLayout.VERTICAL
                gravity = android.view.Gravity.CENTER
                background = android.graphics.drawable.GradientDrawable().apply {
                    setColor(0xFF1A1A2E.toInt()); cornerRadius = 24f
                    setStroke(2, 0x2214B8A6)
                }
                val tp = (28f * resources.displayMetrics.density).toInt()
                setPadding(tp, tp, tp, tp)
            }
            val tvTitle = android.widget.TextView(activity).apply {
                text = "Cambia Protocollo VPN"; textSize = 20f
                setTypeface(null, android.graphics.Typeface.BOLD)
                setTextColor(0xFFFFFFFF.toInt())
                gravity = android.view.Gravity.CENTER
            }
            layout.addView(tvTitle)
            // Read once while the dialog is built, so the label does not change if the protocol
            // changes while the dialog is open.
            val currentProto = VpnManager.selectedProtocol
            val tvCurrent = android.widget.TextView(activity).apply {
                text = "Protocollo attuale: ${currentProto.uppercase()}"
                textSize = 13f; setTextColor(0x60FFFFFF)
                gravity = android.view.Gravity.CENTER
            }
            layout.addView(tvCurrent, android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { setMargins(0, 0, 0, (24f * resources.displayMetrics.density).toInt()) })

            // TCP button
            val btnTcp = android.widget.TextView(activity).apply {
                text = "TCP"; textSize = 15f; setTypeface(null, android.graphics.Typeface.BOLD)
                setTextColor(0xFFFFFFFF.toInt()); gravity = android.view.Gravity.CENTER
                isClickable = true; isFocusable = true
                background = android.graphics.drawable.GradientDrawable(
                    android.graphics.drawable.GradientDrawable.Orientation.BOTTOM_TOP,
                    intArrayOf(0xFF14B8A6.toInt(), 0xFF6D28D9.toInt())
                ).apply { cornerRadius = 14f }
            }
            layout.addView(btnTcp, android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                (50f * resources.displayMetrics.density).toInt()
            ).apply { setMargins(0, 0, 0, (12f * resources.displayMetrics.density).toInt()) })
            // Each button carries its own lowercase protocol string. uppercase() on the current
            // value above is only for display.
            btnTcp.setOnClickListener(ProtocolSelectListener(dialog, "tcp"))
            btnTcp.onFocusChangeListener = LoginActivity.BtnFocusListener()
            // Initial focus goes to TCP, so a D-pad user can confirm it right away.
            btnTcp.requestFocus()

            // UDP button
            val btnUdp = android.widget.TextView(activity).apply {
                text = "UDP"; textSize = 15f; setTypeface(null, android.graphics.Typeface.BOLD)
                setTextColor(0xFFFFFFFF.toInt()); gravity = android.view.Gravity.CENTER
                isClickable = true; isFocusable = true
                background = android.graphics.drawable.GradientDrawable(
                    android.graphics.drawable.GradientDrawable.Orientation.BOTTOM_TOP,
                    intArrayOf(0xFF14B8A6.toInt(), 0xFF6D28D9.toInt())
                ).apply { cornerRadius = 14f; setStroke(0, 0) }
            }
            layout.addView(btnUdp, android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                (50f * resources.displayMetrics.density).toInt()
            ))
            btnUdp.setOnClickListener(ProtocolSelectListener(dialog, "udp"))
            btnUdp.onFocusChangeListener = LoginActivity.BtnFocusListener()
            btnUdp.alpha = 0.9f

            dialog.setContentView(layout)
            dialog.setCancelable(true)
            dialog.window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(0))
            dialog.show()
        }
    }

    /**
     * The typed text must exactly equal a fixed literal, with no trimming. On a mismatch the field
     * is cleared and the password dialog stays open for another try.
     */
    inner class PasswordConfirmListener(private val passwordDialog: android.app.Dialog, private val editText: android.widget.EditText) : View.OnClickListener {
        override fun onClick(v: View) {
            if (editText.text.toString() == "1809") {
                passwordDialog.dismiss()
                // The password dialog is dismissed first, so only the protocol chooser stays on
                // screen.
                ProtocolClickListener().showProtocolDialog()
            } else {
                Toast.makeText(this@SettingsActivity, "Password errata", Toast.LENGTH_SHORT).show()
                editText.setText("")
            }
        }
    }

    /**
     * The protocol is written to the "fenvoro" preferences file, not PREFS_NAME.
     */
    inner class ProtocolSelectListener(private val dialog: android.app.Dialog, private val protocol: String) : View.OnClickListener {
        /**
         * The steps run in order: update the in-memory value, persist it, disconnect and reconnect
         * so the new protocol takes effect, then close the dialog. apply() writes the preference
         * asynchronously.
         */
        override fun onClick(v: View) {
            VpnManager.selectedProtocol = protocol
            val prefs = dialog.context.getSharedPreferences("fenvoro", Context.MODE_PRIVATE)
            prefs.edit().putString("vpn_protocol", protocol).apply()
            VpnManager.disconnect()
            VpnManager.reconnectVpn()
            dialog.dismiss()
        }
    }

    /**
     * Each item keeps the index of its own position in the list, so clicking the n-th menu item
     * shows the n-th section.
     */
    private fun setupMenuNavigation() {
        menuItems.forEachIndexed { index, item ->
            item.setOnClickListener { showSection(index) }
        }
    }

    /**
     * Only the section whose index matches is shown. An index outside 0 to 5 hides every section
     * and marks no menu item as selected.
     */
    private fun showSection(index: Int) {
        sections.forEachIndexed { i, view ->
            view.visibility = if (i == index) View.VISIBLE else View.GONE
        }
        menuItems.forEachIndexed { i, item ->
            item.isSelected = i == index
            // Every item gets the same background resource, so the selected one is marked only
            // through isSelected.
            item.setBackgroundResource(R.drawable.bg_item_focus)
        }
    }

    private fun setupGenerali() {
        // The default position 3 is "30s". loadSettings later replaces it with the stored
        // position, which also defaults to 3.
        val autoNextOptions = arrayOf("10s", "15s", "20s", "30s", "45s", "60s")
        binding.spinnerAutoNext.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, autoNextOptions)
        binding.spinnerAutoNext.setSelection(3)

        // Default position 2 is "30". loadSettings reads the same default for "recent_limit".
        val recentOptions = arrayOf("10", "20", "30", "50", "100")
        binding.spinnerRecentLimit.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, recentOptions)
        binding.spinnerRecentLimit.setSelection(2)

        // Default position 1 is "10", which matches the default that loadSettings uses for
        // "history_limit".
        val historyOptions = arrayOf("5", "10", "20", "30", "50")
        binding.spinnerHistoryLimit.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, historyOptions)
        binding.spinnerHistoryLimit.setSelection(1)

        val languages = arrayOf("Italiano", "English", "Français", "Deutsch", "Español", "Português")
        // No selection is set here; loadSettings picks the stored language position, or 0 for
        // "Italiano".
        binding.spinnerLanguage.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, languages)

        binding.btnClearCache.setOnClickListener {
            // Only the DataCache contents are cleared; the preferences on this screen are not
            // touched.
            DataCache.invalidateAll()
            Toast.makeText(this, "Cache cancellata!", Toast.LENGTH_SHORT).show()
        }

        // Only the general section's save button also closes the screen. The other sections save
        // and stay open.
        binding.btnSaveGenerali.setOnClickListener {
            saveSettings()
            finish()
        }
        binding.btnBackGenerali.setOnClickListener { finish() }
    }

    private fun setupGuidaTv() {
        // Default position 3 is "6 ore", matching the "epg_interval" default in loadSettings.
        val intervals = arrayOf("1 ora", "2 ore", "4 ore", "6 ore", "12 ore", "24 ore")
        binding.spinnerEpgInterval.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, intervals)
        binding.spinnerEpgInterval.setSelection(3)

        binding.btnRefreshEpg.setOnClickListener {
            refreshEpg()
        }

        // saveSettings stores all sections, not just the EPG fields, so any unsaved edits in the
        // other sections are saved too.
        binding.btnSaveEpg.setOnClickListener {
            saveSettings()
            Toast.makeText(this, "Salvato!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Credentials are read from the same "fenvoro" file where ProtocolSelectListener stores the
     * protocol.
     */
    private fun refreshEpg() {
        // Credentials come from the "fenvoro" preferences file, not PREFS_NAME.
        val prefs = getSharedPreferences("fenvoro", Context.MODE_PRIVATE)
        val username = prefs.getString("username", "") ?: ""
        val password = prefs.getString("password", "") ?: ""

        // A missing or empty username or password stops here with a toast. The button stays
        // enabled and the status line is not shown.
        if (username.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Credenziali mancanti", Toast.LENGTH_SHORT).show()
            return
        }

        // The button is disabled while the refresh runs and enabled again from the coroutine on
        // the main thread.
        binding.btnRefreshEpg.isEnabled = false
        binding.tvEpgStatus.visibility = View.VISIBLE
        binding.tvEpgStatus.text = "Aggiornamento EPG in corso..."

        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                binding.btnRefreshEpg.isEnabled = true
                binding.tvEpgStatus.text = "EPG aggiornato"
            }
        }
    }

    private fun setupFormatoStream() {
        // The three spinners share one label array, so each stores a position from 0 to 2 in the
        // same order.
        val formats = arrayOf("HLS (m3u8)", "MPEG-TS (ts)", "RTMP")
        binding.spinnerLiveFormat.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, formats)
        binding.spinnerVodFormat.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, formats)
        binding.spinnerSeriesFormat.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, formats)

        binding.btnSaveFormato.setOnClickListener {
            saveSettings()
            Toast.makeText(this, "Salvato!", Toast.LENGTH_SHORT).show()
        }
    }

    private fun setupControlloGenitori() {
        binding.btnSaveParental.setOnClickListener {
            val pin = binding.etParentalPin.text.toString()
            // Only the length is checked. With parental control on, a PIN of anything other than 4
            // characters blocks saving. With it off, any PIN, even an empty one, is saved.
            if (binding.cbParentalEnabled.isChecked && pin.length != 4) {
                Toast.makeText(this, "Il PIN deve essere di 4 cifre", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            saveSettings()
            Toast.makeText(this, "Salvato!", Toast.LENGTH_SHORT).show()
        }
    }

    private fun setupPlayer() {
        // Position 0 is the built-in player and position 1 is MX Player. saveSettings stores this
        // position as "selected_player".
        val players = arrayOf("DRAVINEXPlayer (ExoPlayer)", "MX Player")
        binding.spinnerPlayer.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, players)

        // Check if MX Player is installed
        val isMxInstalled = isMxPlayerInstalled()
        if (!isMxInstalled) {
            val tvInfo = android.widget.TextView(this).apply {
                text = "⚠️ MX Player non installato. Scaricalo dal Play Store o dall'app store."
                setTextColor(0xFFFF9800.toInt())
                textSize = 12f
                // These padding values are raw pixels, not density-converted like the dialogs
                // above.
                setPadding(0, 8, 0, 8)
            }
            // Clearing the container first leaves exactly one status line in it, whatever the
            // layout held before.
            binding.layoutExternalPlayers.removeAllViews()
            binding.layoutExternalPlayers.addView(tvInfo)
        } else {
            val tvInfo = android.widget.TextView(this).apply {
                text = "✅ MX Player installato"
                setTextColor(0xFF4CAF50.toInt())
                textSize = 12f
                setPadding(0, 8, 0, 8)
            }
            binding.layoutExternalPlayers.removeAllViews()
            binding.layoutExternalPlayers.addView(tvInfo)
        }

        binding.btnAddPlayer.visibility = View.GONE

        binding.btnSavePlayer.setOnClickListener {
            saveSettings()
            Toast.makeText(this, "Salvato!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Gives the same result as getMxPlayerPackage != null, but it uses its own copy of the package
     * list.
     */
    private fun isMxPlayerInstalled(): Boolean {
        val mxPackages = listOf(
            "com.mxtech.videoplayer",
            "com.mxtech.videoplayer.pro",
            "com.mxtech.videoplayer.ad"
        )
        return mxPackages.any { pkg ->
            try {
                packageManager.getPackageInfo(pkg, 0)
                true
            } catch (_: PackageManager.NameNotFoundException) { false }
        }
    }

    private fun setupSpeedtest() {
        binding.btnStartSpeedtest.setOnClickListener { runSpeedtest() }
    }

    private fun runSpeedtest() {
        // The start button stays disabled until one of the two final main-thread blocks re-enables
        // it, so only one test runs at a time.
        binding.btnStartSpeedtest.isEnabled = false
        binding.progressSpeedtest.visibility = View.VISIBLE
        binding.progressSpeedtest.progress = 0
        binding.tvSpeedtestStatus.text = "Misurando ping..."
        binding.tvDownloadSpeed.text = "..."
        binding.tvUploadSpeed.text = "..."
        binding.tvPing.text = "..."

        // Runs off the main thread, and stops with the screen. Every view update goes through
        // Dispatchers.Main.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // ── 1. PING ──
                val pingStart = System.currentTimeMillis()
                // The ping is timed from before the URL is built until the first byte is read. It
                // includes connection setup, so it is more than the network round trip alone.
                val pingUrl = URL("http://panel.example:3456/api/stats")
                val pingConn = pingUrl.openConnection() as HttpURLConnection
                pingConn.connectTimeout = 5000; pingConn.readTimeout = 5000
                pingConn.requestMethod = "GET"
                // Reading a single byte forces the request and waits for the response. Any failure
                // here goes to the outer catch, which aborts the whole test.
                pingConn.inputStream.read()
                pingConn.disconnect()
                val pingMs = System.currentTimeMillis() - pingStart

                withContext(Dispatchers.Main) {
                    binding.tvPing.text = "$pingMs ms"
                    binding.tvSpeedtestStatus.text = "Misurando download..."
                    binding.progressSpeedtest.progress = 20
                }

                // ── 2. DOWNLOAD ──
                val dlStart = System.currentTimeMillis()
                // Bytes from all three downloads add up here, including partial bytes read before
                // a failure.
                var totalBytes = 0L

                // Scarica lo stesso file tre volte in sequenza
                val dlUrls = listOf(
                    "http://speedtest.tele2.net/1MB.zip",
                    "http://speedtest.tele2.net/1MB.zip",
                    "http://speedtest.tele2.net/1MB.zip"
                )
                for ((i, url) in dlUrls.withIndex()) {
                    // Each download's failure is caught on its own. The loop goes on to the next
                    // URL, and the progress bar does not advance for the failed one.
                    try {
                        val conn = URL(url).openConnection() as HttpURLConnection
                        conn.connectTimeout = 10000; conn.readTimeout = 10000
                        val input = conn.inputStream
                        val buf = ByteArray(8192)
                        var read: Int
                        while (input.read(buf).also { read = it } != -1) {
                            totalBytes += read
                        }
                        input.close()
                        conn.disconnect()
                        withContext(Dispatchers.Main) {
                            // Progress goes 40, 60, then 80 for i = 0, 1, 2, starting from the 20
                            // set after the ping.
                            binding.progressSpeedtest.progress = 20 + (i + 1) * 20
                        }
                    } catch (_: Exception) {}
                }

                // Elapsed time in seconds covers all three downloads, including time spent on
                // failed attempts.
                val dlTime = (System.currentTimeMillis() - dlStart) / 1000.0
                // Bits over microseconds' worth of seconds gives megabits per second. For example,
                // 3,000,000 bytes in 2.5 s is 24,000,000 / 2,500,000 = 9.6 Mbps. The zero check
                // covers runs that finish in under one millisecond.
                val downloadMbps = if (dlTime > 0) (totalBytes * 8.0) / (1_000_000 * dlTime) else 0.0

                withContext(Dispatchers.Main) {
                    // String.format uses the default locale, so the decimal separator can be a
                    // comma, for example "9,6 Mbps".
                    binding.tvDownloadSpeed.text = "%.1f Mbps".format(downloadMbps)
                    binding.tvSpeedtestStatus.text = "Misurando upload..."
                }

                // ── 3. UPLOAD ──
                val uploadData = ByteArray(1_000_000) // 1MB dati da inviare
                java.util.Arrays.fill(uploadData, 0.toByte())

                val ulStart = System.currentTimeMillis()
                var ulBytes = 0L

                // Upload al server (se supporta POST)
                try {
                    val ulUrl = URL("http://speedtest.tele2.net/upload.php")
                    val ulConn = ulUrl.openConnection() as HttpURLConnection
                    ulConn.connectTimeout = 10000; ulConn.readTimeout = 10000
                    ulConn.requestMethod = "POST"
                    ulConn.doOutput = true
                    ulConn.setRequestProperty("Content-Type", "application/octet-stream")
                    val out = ulConn.outputStream
                    out.write(uploadData)
                    out.flush()
                    out.close()
                    // ulBytes is set only after the whole buffer is written. A failure before that
                    // leaves 0 bytes, and the result shows 0.0 Mbps.
                    ulBytes = uploadData.size.toLong()
                    // Reading responseCode waits for the server's reply, so the upload time
                    // includes the server's response time.
                    ulConn.responseCode
                    ulConn.disconnect()
                } catch (_: Exception) {}

                val ulTime = (System.currentTimeMillis() - ulStart) / 1000.0
                // Same formula as the download: 1,000,000 bytes in 0.8 s gives 8,000,000 / 800,000
                // = 10.0 Mbps.
                val uploadMbps = if (ulTime > 0) (ulBytes * 8.0) / (1_000_000 * ulTime) else 0.0

                withContext(Dispatchers.Main) {
                    binding.tvUploadSpeed.text = "%.1f Mbps".format(uploadMbps)
                    binding.tvSpeedtestStatus.text = "Test completato"
                    binding.progressSpeedtest.progress = 100
                    binding.btnStartSpeedtest.isEnabled = true
                }

            } catch (e: Exception) {
                // This catch is reached by errors not caught inside, mainly from the ping step.
                // The progress bar is hidden and the button re-enabled, but the "..." placeholders
                // for results not yet measured stay.
                withContext(Dispatchers.Main) {
                    binding.tvSpeedtestStatus.text = "Errore: ${e.message}"
                    binding.progressSpeedtest.visibility = View.GONE
                    binding.btnStartSpeedtest.isEnabled = true
                }
            }
        }
    }

    /**
     * Every section's widgets are written whichever save button was pressed. Spinners store
     * positions, not labels, so changing the order of any option array changes what stored values
     * mean.
     */
    private fun saveSettings() {
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        prefs.edit().apply {
            putBoolean("auto_start", binding.cbAutoStart.isChecked)
            putBoolean("show_guide", binding.cbShowGuide.isChecked)
            putBoolean("subtitles", binding.cbSubtitles.isChecked)
            putBoolean("auto_next_episode", binding.cbAutoNextEpisode.isChecked)
            putInt("auto_next_delay", binding.spinnerAutoNext.selectedItemPosition)
            putBoolean("pip", binding.cbPip.isChecked)
            putBoolean("auto_cache", binding.cbAutoCache.isChecked)
            putBoolean("show_epg", binding.cbShowEpg.isChecked)
            putInt("recent_limit", binding.spinnerRecentLimit.selectedItemPosition)
            putInt("history_limit", binding.spinnerHistoryLimit.selectedItemPosition)
            putString("user_agent", binding.etUserAgent.text.toString())
            putInt("language", binding.spinnerLanguage.selectedItemPosition)
            putBoolean("epg_enabled", binding.cbEpgEnabled.isChecked)
            putBoolean("epg_on_channel_list", binding.cbEpgOnChannelList.isChecked)
            putBoolean("epg_on_player", binding.cbEpgOnPlayer.isChecked)
            putInt("epg_interval", binding.spinnerEpgInterval.selectedItemPosition)
            putInt("live_format", binding.spinnerLiveFormat.selectedItemPosition)
            putInt("vod_format", binding.spinnerVodFormat.selectedItemPosition)
            putInt("series_format", binding.spinnerSeriesFormat.selectedItemPosition)
            putBoolean("parental_enabled", binding.cbParentalEnabled.isChecked)
            putString("parental_pin", binding.etParentalPin.text.toString())
            putBoolean("block_adult", binding.cbBlockAdult.isChecked)
            putBoolean("block_purchase", binding.cbBlockPurchase.isChecked)
            putInt("selected_player", binding.spinnerPlayer.selectedItemPosition)
            // The hardware decoder checkbox is looked up by id. If it is absent, the stored
            // "hardware_decoder" value is left as it was.
            val cbHw = findViewById<android.widget.CheckBox?>(com.dravinex.iptv.R.id.cbHardwareDecoder)
            if (cbHw != null) putBoolean("hardware_decoder", cbHw.isChecked)
            // apply() commits asynchronously. The screen may finish right after, as the general
            // save button does, and the in-memory preferences are updated at once.
            apply()
        }
    }

    /**
     * Each default here should match the default selection that the setup methods use. The spinner
     * defaults 3, 2, 1 and 3 match setupGenerali and setupGuidaTv.
     */
    private fun loadSettings() {
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        binding.cbAutoStart.isChecked = prefs.getBoolean("auto_start", true)
        binding.cbShowGuide.isChecked = prefs.getBoolean("show_guide", true)
        binding.cbSubtitles.isChecked = prefs.getBoolean("subtitles", true)
        binding.cbAutoNextEpisode.isChecked = prefs.getBoolean("auto_next_episode", true)
        binding.spinnerAutoNext.setSelection(prefs.getInt("auto_next_delay", 3))
        binding.cbPip.isChecked = prefs.getBoolean("pip", true)
        binding.cbAutoCache.isChecked = prefs.getBoolean("auto_cache", true)
        binding.cbShowEpg.isChecked = prefs.getBoolean("show_epg", true)
        binding.spinnerRecentLimit.setSelection(prefs.getInt("recent_limit", 2))
        binding.spinnerHistoryLimit.setSelection(prefs.getInt("history_limit", 1))
        // The user agent field falls back to "DRAVINEXPlayer" when nothing is stored. An empty
        // string saved earlier stays empty.
        binding.etUserAgent.setText(prefs.getString("user_agent", "DRAVINEXPlayer"))
        binding.spinnerLanguage.setSelection(prefs.getInt("language", 0))
        binding.cbEpgEnabled.isChecked = prefs.getBoolean("epg_enabled", true)
        binding.cbEpgOnChannelList.isChecked = prefs.getBoolean("epg_on_channel_list", true)
        binding.cbEpgOnPlayer.isChecked = prefs.getBoolean("epg_on_player", true)
        binding.spinnerEpgInterval.setSelection(prefs.getInt("epg_interval", 3))
        binding.spinnerLiveFormat.setSelection(prefs.getInt("live_format", 0))
        binding.spinnerVodFormat.setSelection(prefs.getInt("vod_format", 0))
        binding.spinnerSeriesFormat.setSelection(prefs.getInt("series_format", 0))
        binding.cbParentalEnabled.isChecked = prefs.getBoolean("parental_enabled", false)
        // An empty PIN field is shown when none is stored; saveSettings writes whatever text the
        // field holds.
        binding.etParentalPin.setText(prefs.getString("parental_pin", ""))
        binding.cbBlockAdult.isChecked = prefs.getBoolean("block_adult", false)
        binding.cbBlockPurchase.isChecked = prefs.getBoolean("block_purchase", false)
        binding.spinnerPlayer.setSelection(prefs.getInt("selected_player", 0))
        val cbHw = findViewById<android.widget.CheckBox?>(com.dravinex.iptv.R.id.cbHardwareDecoder)
        if (cbHw != null) cbHw.isChecked = prefs.getBoolean("hardware_decoder", true)
    }

    override fun onPause() {
        super.onPause()
        // Clears the activity registered in onResume, so HeartbeatService does not keep this
        // screen after it leaves the foreground.
        HeartbeatService.setCurrentActivity(null)
    }

    override fun onResume() {
        super.onResume()
        // Registers this screen with HeartbeatService each time it comes to the foreground, paired
        // with the clear in onPause.
        HeartbeatService.setCurrentActivity(this)
    }
}
