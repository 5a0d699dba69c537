/*
 * HomeActivity is the main screen after login. It takes the username and password from the
 * launching intent and sends the user back to LoginActivity if either is missing. Otherwise it
 * fills the header from the "fenvoro" SharedPreferences, starts HeartbeatService, warns about a
 * near expiry, and either preloads the DataCache lists or shows their counts. The username and
 * password fields are the session credentials: every child screen and the preload receive them,
 * and the user menu can replace them. While the activity is resumed, a main-thread Handler loop
 * refreshes the clock and the VPN label every 5 seconds; onResume starts the loop and onPause
 * stops it.
 */
package com.fenvoro.iptv.ui

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fenvoro.iptv.R
import com.fenvoro.iptv.api.AppUpdater
import com.fenvoro.iptv.api.DataCache
import com.fenvoro.iptv.api.HeartbeatService
import com.fenvoro.iptv.databinding.ActivityHomeBinding
import com.fenvoro.iptv.vpn.VpnManager
import java.util.Locale
import kotlinx.coroutines.launch

class HomeActivity : AppCompatActivity() {

    /**
     * Inflated in onCreate before the credential check, so it is already assigned even when the
     * activity finishes straight back to login.
     */
    lateinit var binding: ActivityHomeBinding
    /**
     * Session credentials are filled from intent extras and overwritten by showEditUser. The
     * current values are passed to every launched screen and to DataCache.preloadAll.
     */
    private var username   = ""
    private var password   = ""
    /**
     * Bound to the main looper, so both the clock loop and the back-press reset run on the UI
     * thread and can touch views.
     */
    private val handler    = Handler(Looper.getMainLooper())
    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is true
     * exits.
     */
    private var backPressedOnce = false

    /**
     * Reposts itself every 5000 ms, so a minute change in the HH:mm clock shows within 5 seconds.
     * onResume queues it and onPause removes it.
     */
    private val clockRunnable = object : Runnable {
        override fun run() {
            updateClock(); updateVpnStatus()
            handler.postDelayed(this, 5000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.decorView.systemUiVisibility = (
            android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
            or android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        )

        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra becomes "", so the check below treats absent and empty credentials the
        // same way.
        username = intent.getStringExtra("username") ?: ""
        password = intent.getStringExtra("password") ?: ""

        if (username.isEmpty() || password.isEmpty()) {
            startActivity(Intent(this, LoginActivity::class.java))
            // The return keeps setupUI, the heartbeat and the preload from running on a finishing
            // activity.
            finish(); return
        }

        setupUI()
        updateClock()
        updateVpnStatus()
        HeartbeatService.start(username)
        checkExpiryWarning()

        // Lists are fetched only when DataCache.allLoaded() is false. Otherwise the cached sizes
        // are shown at once, with no network work.
        if (!DataCache.allLoaded()) preloadLists() else updateListCounts()
    }

    private fun setupUI() {
        val prefs   = getSharedPreferences("fenvoro", MODE_PRIVATE)
        // exp_date is read as Unix seconds. The numeric branch below multiplies it by 1000, so
        // "86400" becomes 86,400,000 ms.
        val expDate = prefs.getString("exp_date", "") ?: ""

        binding.tvLoggedAs.text = "Loggato : $username"
        binding.tvUserInfo.text = username

        // Empty, "0" and the literal string "null" all mean no expiry. A value that is not
        // numeric, such as "abc", throws in toLong and also ends up as "Illimitata".
        if (expDate.isNotEmpty() && expDate != "0" && expDate != "null") {
            try {
                val ts  = expDate.toLong() * 1000
                val sdf = java.text.SimpleDateFormat("dd/MM/yyyy", Locale.ITALY)
                binding.tvExpiry.text = "Scadenza : ${sdf.format(java.util.Date(ts))}"
            } catch (e: Exception) {
                binding.tvExpiry.text = "Scadenza : Illimitata"
            }
        } else {
            binding.tvExpiry.text = "Scadenza : Illimitata"
        }

        binding.cardLive.setOnClickListener {
            startActivity(Intent(this, LiveTvActivity::class.java).apply {
                putExtra("username", username); putExtra("password", password)
            })
        }
        // Movies and series open the same ChannelListActivity, and the "tab" extra tells them
        // apart.
        binding.cardMovies.setOnClickListener   { openChannelList("movies") }
        binding.cardSeries.setOnClickListener   { openChannelList("series") }
        binding.btnRefreshLists.setOnClickListener {
            // Clears every cached list before reloading; the count labels keep their old text
            // until preloadLists finishes.
            DataCache.invalidateAll(); preloadLists()
        }
        binding.tvVpnStatus.setOnClickListener  { toggleVpn() }
        binding.btnSettings.setOnClickListener  {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
        binding.btnUser.setOnClickListener { showUserMenu() }
    }

    // ── Menu Utente ──────────────────────────────────────────
    private fun showUserMenu() {
        val prefs = getSharedPreferences("fenvoro", MODE_PRIVATE)
        // Reads the stored username rather than the username field, so this can differ from the
        // name passed in the intent.
        val currentUser = prefs.getString("username", "") ?: ""
        val expDate = prefs.getString("exp_date", "") ?: ""
        val maxConn = prefs.getString("max_connections", "") ?: ""

        val options = arrayOf("Info Utente", "Modifica Utente", "Aggiungi Utente")
        AlertDialog.Builder(this)
            .setTitle("Gestione Utente")
            .setItems(options) { _, which ->
                when (which) {
                    0 -> showUserInfo(currentUser, expDate, maxConn)
                    1 -> showEditUser(currentUser)
                    2 -> showAddUser()
                }
            }
            .setNegativeButton("Chiudi", null)
            .show()
    }

    private fun showUserInfo(user: String, expDate: String, maxConn: String) {
        // Unlike setupUI, this check does not exclude "null"; that value fails toLong and the raw
        // string is shown as the expiry. The format here also includes hours and minutes.
        val expText = if (expDate.isNotEmpty() && expDate != "0") {
            try {
                val ts = expDate.toLong() * 1000
                val sdf = java.text.SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ITALIAN)
                sdf.format(java.util.Date(ts))
            } catch (e: Exception) { expDate }
        } else "Illimitata"

        val info = buildString {
            append("Utente: $user\n")
            append("Scadenza: $expText\n")
            if (maxConn.isNotEmpty()) append("Connessioni max: $maxConn\n")
            append("Versione app: 3.0")
        }

        AlertDialog.Builder(this)
            .setTitle("Info Utente")
            .setMessage(info)
            .setPositiveButton("OK", null)
            .show()
    }

    private fun showEditUser(currentUser: String) {
        val layout = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(50, 30, 50, 10)
        }
        val etUser = android.widget.EditText(this).apply {
            hint = "Username"
            setText(currentUser)
            setTextColor(android.graphics.Color.WHITE)
        }
        val etPass = android.widget.EditText(this).apply {
            hint = "Password"
            inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
            setTextColor(android.graphics.Color.WHITE)
        }
        layout.addView(etUser)
        layout.addView(etPass)

        AlertDialog.Builder(this)
            .setTitle("Modifica Utente")
            .setView(layout)
            .setPositiveButton("Salva") { _, _ ->
                val newUser = etUser.text.toString().trim()
                val newPass = etPass.text.toString().trim()
                // Both fields must be non-empty after trimming; otherwise the dialog closes and
                // nothing changes.
                if (newUser.isNotEmpty() && newPass.isNotEmpty()) {
                    val prefs = getSharedPreferences("fenvoro", MODE_PRIVATE)
                    prefs.edit().apply {
                        putString("username", newUser)
                        putString("password", newPass)
                        // apply() writes asynchronously. The fields below are updated at once, so
                        // later child screens use the new credentials.
                        apply()
                    }
                    username = newUser
                    password = newPass
                    binding.tvLoggedAs.text = "Loggato : $newUser"
                    // The cache is cleared but not reloaded; the counts stay stale until the user
                    // presses refresh.
                    DataCache.invalidateAll()
                    Toast.makeText(this, "Utente aggiornato!", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Annulla", null)
            .show()
    }

    private fun showAddUser() {
        val layout = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(50, 30, 50, 10)
        }
        val etUser = android.widget.EditText(this).apply {
            hint = "Username"
            setTextColor(android.graphics.Color.WHITE)
        }
        val etPass = android.widget.EditText(this).apply {
            hint = "Password"
            inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
            setTextColor(android.graphics.Color.WHITE)
        }
        layout.addView(etUser)
        layout.addView(etPass)

        AlertDialog.Builder(this)
            .setTitle("Aggiungi Utente")
            .setMessage("Inserisci le credenziali del nuovo utente.\nVerrà effettuato il login con il nuovo account.")
            .setView(layout)
            .setPositiveButton("Login") { _, _ ->
                val newUser = etUser.text.toString().trim()
                val newPass = etPass.text.toString().trim()
                if (newUser.isNotEmpty() && newPass.isNotEmpty()) {
                    val prefs = getSharedPreferences("fenvoro", MODE_PRIVATE)
                    prefs.edit().apply {
                        putString("username", newUser)
                        putString("password", newPass)
                        apply()
                    }
                    // Clearing the cache keeps lists fetched for the previous account from being
                    // reused after the new login.
                    DataCache.invalidateAll()
                    val intent = Intent(this, LoginActivity::class.java)
                    // NEW_TASK together with CLEAR_TASK empties the task, so Back from
                    // LoginActivity cannot return to this screen.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    finish()
                }
            }
            .setNegativeButton("Annulla", null)
            .show()
    }

    private fun preloadLists() {
        binding.tvLoadingStatus.visibility = android.view.View.VISIBLE
        binding.tvLoadingStatus.text = "Caricamento liste..."
        // Runs in lifecycleScope, so the coroutine is cancelled when the activity is destroyed.
        // The status callback is wrapped in runOnUiThread because it may be called off the main
        // thread.
        lifecycleScope.launch {
            DataCache.preloadAll(username, password) { status ->
                runOnUiThread { binding.tvLoadingStatus.text = status }
            }
            // Reached only after preloadAll returns. Counts are refreshed for whichever lists
            // loaded, and the toast appears only if all of them did.
            binding.tvLoadingStatus.visibility = android.view.View.GONE
            updateListCounts()
            if (DataCache.allLoaded())
                Toast.makeText(this@HomeActivity, "Liste caricate!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each label is written only when its own flag is set, so a list that failed to load keeps its
     * previous text.
     */
    private fun updateListCounts() {
        if (DataCache.liveLoaded)
            binding.tvLiveCount.text = "${DataCache.liveStreams.size} canali"
        if (DataCache.vodLoaded)
            binding.tvMovieCount.text = "${DataCache.vodStreams.size} film"
        if (DataCache.seriesLoaded)
            binding.tvSeriesCount.text = "${DataCache.seriesList.size} serie"
    }

    private fun toggleVpn() {
        // Disconnecting sets the OFF label directly. Connecting shows a placeholder, then suspends
        // in a coroutine until connect returns its Result.
        if (VpnManager.isConnected()) {
            VpnManager.disconnect(this)
            binding.tvVpnStatus.text = "  VPN ${VpnManager.selectedProtocol.uppercase()} OFF  "
            binding.tvVpnStatus.setBackgroundResource(R.drawable.bg_vpn_btn_off)
            Toast.makeText(this, "VPN disconnessa", Toast.LENGTH_SHORT).show()
        } else {
            binding.tvVpnStatus.text = "  Connessione...  "
            lifecycleScope.launch {
                val result = VpnManager.connect(this@HomeActivity)
                // Repaints from isConnected() rather than from result, so the label reflects the
                // actual state even when the Result and the connection disagree.
                updateVpnStatus()
                if (result.isSuccess) Toast.makeText(this@HomeActivity, "VPN connessa!", Toast.LENGTH_SHORT).show()
                else Toast.makeText(this@HomeActivity, "Errore connessione VPN", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Also called by clockRunnable, so a connection change made elsewhere shows here within 5
     * seconds. For example, a protocol of "abc" gives the label "  VPN ABC ON  ".
     */
    private fun updateVpnStatus() {
        val connected = VpnManager.isConnected()
        if (connected) {
            binding.tvVpnStatus.text = "  VPN ${VpnManager.selectedProtocol.uppercase()} ON  "
            binding.tvVpnStatus.setBackgroundResource(R.drawable.bg_vpn_btn_on)
        } else {
            binding.tvVpnStatus.text = "  VPN ${VpnManager.selectedProtocol.uppercase()} OFF  "
            binding.tvVpnStatus.setBackgroundResource(R.drawable.bg_vpn_btn_off)
        }
    }

    private fun openChannelList(tab: String) {
        startActivity(Intent(this, ChannelListActivity::class.java).apply {
            putExtra("username", username); putExtra("password", password); putExtra("tab", tab)
        })
    }

    private fun updateClock() {
        // Creates a new SimpleDateFormat on each call and formats with Italian day and month
        // names.
        val sdf = java.text.SimpleDateFormat("HH:mm  EEE dd MMM yyyy", Locale.ITALY)
        binding.tvDateTime.text = sdf.format(java.util.Date())
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // A second press within the 2000 ms window runs the default handling and then
        // finishAffinity, which closes every activity below this one in the task as well.
        if (backPressedOnce) { super.onBackPressed(); finishAffinity(); return }
        backPressedOnce = true
        Toast.makeText(this, "Premi ancora per uscire", Toast.LENGTH_SHORT).show()
        handler.postDelayed({ backPressedOnce = false }, 2000)
    }

    override fun onResume() {
        // Posting without a delay updates the clock at once. Removing the runnable in onPause
        // prevents two copies from running after repeated resumes.
        super.onResume(); handler.post(clockRunnable); updateVpnStatus()
        // Registers this activity with HeartbeatService; onPause clears the registration by
        // passing null.
        HeartbeatService.setCurrentActivity(this)
        AppUpdater.onActivityResumed(this)
    }
    override fun onPause() {
        // Without this removal the 5-second loop would keep updating views while the activity is
        // in the background.
        super.onPause(); handler.removeCallbacks(clockRunnable)
        HeartbeatService.setCurrentActivity(null)
    }

    private fun checkExpiryWarning() {
        val prefs = getSharedPreferences("fenvoro", android.content.Context.MODE_PRIVATE)
        val expStr = prefs.getString("exp_date", "") ?: return
        if (expStr.isEmpty() || expStr == "0" || expStr == "null") return
        try {
            val expiryMs = expStr.toLong() * 1000L
            val nowMs    = System.currentTimeMillis()
            // Integer division truncates toward zero. Expiry 36 hours ahead gives 129,600,000 /
            // 86,400,000 = 1 ("domani"), and 10 hours ahead gives 0 ("oggi"). Expiry 10 hours in
            // the past also gives 0, so the "oggi" message still appears.
            val daysLeft = ((expiryMs - nowMs) / (1000L * 60 * 60 * 24)).toInt()
            // A dialog appears only for 0 to 7 whole days left. For example, 8.5 days ahead
            // truncates to 8 and returns silently.
            if (daysLeft < 0 || daysLeft > 7) return
            val sdf = java.text.SimpleDateFormat("dd/MM/yyyy", Locale.ITALY)
            val dateStr = sdf.format(java.util.Date(expiryMs))
            val msg = when (daysLeft) {
                0 -> "Il tuo abbonamento scade oggi ($dateStr).\nContatta la tua persona di riferimento per rinnovare."
                1 -> "Il tuo abbonamento scade domani ($dateStr).\nContatta la tua persona di riferimento per rinnovare."
                else -> "Il tuo abbonamento scade tra $daysLeft giorni ($dateStr).\nContatta la tua persona di riferimento per rinnovare."
            }
            // Converts dp to pixels: at density 2.0, the 24 dp padding becomes 48 px.
            val dp = resources.displayMetrics.density

            // Layout custom centrato
            val layout = android.widget.LinearLayout(this).apply {
                orientation = android.widget.LinearLayout.VERTICAL
                val pad = (24 * dp).toInt()
                setPadding(pad, pad, pad, pad)
                // The hex literal exceeds Int.MAX_VALUE, so Kotlin types it as Long, and toInt()
                // turns it into the ARGB int that setBackgroundColor expects.
                setBackgroundColor(0xFF1A1A2E.toInt())
            }

            // Icona
            val tvIcon = android.widget.TextView(this).apply {
                text = "⚠️"
                textSize = 36f
                gravity = android.view.Gravity.CENTER
                setPadding(0, 0, 0, (8 * dp).toInt())
            }
            layout.addView(tvIcon)

            // Titolo
            val tvTitle = android.widget.TextView(this).apply {
                text = "Abbonamento in Scadenza"
                setTextColor(0xFFFFB74D.toInt())
                textSize = 18f
                gravity = android.view.Gravity.CENTER
                setTypeface(typeface, android.graphics.Typeface.BOLD)
                setPadding(0, 0, 0, (12 * dp).toInt())
            }
            layout.addView(tvTitle)

            // Messaggio
            val tvMsg = android.widget.TextView(this).apply {
                text = msg
                setTextColor(android.graphics.Color.WHITE)
                textSize = 15f
                gravity = android.view.Gravity.CENTER
            }
            layout.addView(tvMsg)

            // The dialog has no title, only the custom view. Any exception above, such as a
            // non-numeric exp_date, is swallowed, and no dialog is shown.
            AlertDialog.Builder(this)
                .setView(layout)
                .setPositiveButton("OK", null)
                .setCancelable(true)
                .show()
        } catch (_: Exception) {}
    }
}
