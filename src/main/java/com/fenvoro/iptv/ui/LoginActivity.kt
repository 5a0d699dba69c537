/*
 * Shows the login form and, when credentials are stored, submits them without waiting for input.
 * login checks the trimmed credentials against the server on the lifecycle scope. If they are
 * accepted, it saves them with the account's expiry and connection limit, opens HomeActivity with
 * the credentials as extras, and finishes; otherwise it shows an error and re-enables the button.
 * Before that, onCreate prepares the VPN: if a consent screen is needed it is launched, and the
 * tunnel connects only on RESULT_OK; otherwise autoConnectVpn starts at once and then refreshes
 * the status text.
 */
package com.fenvoro.iptv.ui

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fenvoro.iptv.api.XtreamApi
import com.fenvoro.iptv.databinding.ActivityLoginBinding
import com.fenvoro.iptv.vpn.VpnManager
import kotlinx.coroutines.launch

/**
 * The login of the other version: credentials checked against the Xtream server, saved to the
 * "fenvoro" preferences, then home. Saved credentials log in by themselves. Meanwhile the VPN asks
 * for the system's consent once, then connects by itself; the login does not wait for it.
 */
class LoginActivity : AppCompatActivity() {

    /** D-pad feedback for the text buttons of the dialogs: the focused one grows a little. */
    class BtnFocusListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            val scale = if (hasFocus) 1.08f else 1f
            // A focused button grows to 108 % over 120 ms and becomes fully opaque; an unfocused
            // one returns to normal size at 85 % opacity.
            v.animate().scaleX(scale).scaleY(scale).setDuration(120).start()
            v.alpha = if (hasFocus) 1f else 0.85f
        }
    }

    /**
     * Set first thing in onCreate; every other member reads it.
     */
    private lateinit var b: ActivityLoginBinding

    /** The system's VPN consent: granted, the tunnel comes up; refused, it stays off. */
    private val vpnConsent = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) autoConnectVpn()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(b.root)

        // The backend is set up before the status is read and consent is requested.
        VpnManager.initBackend(this)
        showVpnStatus()
        val consent = VpnManager.prepareVpn(this)
        // A null consent intent means no consent screen is needed, so the connect starts at once.
        if (consent != null) vpnConsent.launch(consent) else autoConnectVpn()

        val prefs = getSharedPreferences("fenvoro", MODE_PRIVATE)
        // Missing keys read as empty strings, which keep auto-login off.
        val savedUser = prefs.getString("username", "") ?: ""
        val savedPass = prefs.getString("password", "") ?: ""
        b.etUsername.setText(savedUser)
        b.etPassword.setText(savedPass)

        b.btnTogglePassword.setOnClickListener {
            // "Shown" means the field currently has the visible-password variation; the toggle
            // switches between that and the masked variation.
            val shown = b.etPassword.inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            b.etPassword.inputType = if (shown) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            // Moves the cursor back to the end of the text after the input type changes.
            b.etPassword.setSelection(b.etPassword.text.length)
        }
        b.btnLogin.setOnClickListener { login() }

        // Logs in by itself only when both values were saved.
        if (savedUser.isNotEmpty() && savedPass.isNotEmpty()) login()
    }

    private fun login() {
        val username = b.etUsername.text.toString().trim()
        val password = b.etPassword.text.toString().trim()
        // The check runs after trimming, so input of only spaces counts as empty.
        if (username.isEmpty() || password.isEmpty()) {
            showError("Inserisci username e password")
            return
        }
        b.tvError.visibility = View.GONE
        b.progressLogin.visibility = View.VISIBLE
        // The button stays disabled until the request ends, so a second tap cannot start a
        // parallel login.
        b.btnLogin.isEnabled = false
        lifecycleScope.launch {
            val error = try {
                val user = XtreamApi.login(username, password)
                if (user.auth == 1) {
                    getSharedPreferences("fenvoro", MODE_PRIVATE).edit()
                        .putString("username", username)
                        .putString("password", password)
                        .putString("exp_date", user.exp_date ?: "")
                        .putString("max_connections", user.max_connections ?: "")
                        .apply()
                    startActivity(Intent(this@LoginActivity, HomeActivity::class.java).apply {
                        putExtra("username", username); putExtra("password", password)
                    })
                    // Finishing removes the login screen from the back stack, and the return skips
                    // the error handling below.
                    finish()
                    return@launch
                }
                // When the credentials are rejected, the server's status text is shown, or a fixed
                // message if that text is blank.
                user.status?.takeIf { it.isNotBlank() } ?: "Credenziali non valide"
            } catch (e: Exception) {
                "Errore di connessione: ${e.message}"
            }
            b.progressLogin.visibility = View.GONE
            b.btnLogin.isEnabled = true
            showError(error)
        }
    }

    private fun autoConnectVpn() {
        // Tied to the activity's lifecycle, so the connect is cancelled if the activity is
        // destroyed; the status line is refreshed once the connect ends.
        lifecycleScope.launch {
            VpnManager.autoConnectIfNeeded(this@LoginActivity)
            showVpnStatus()
        }
    }

    private fun showVpnStatus() {
        b.tvVpnStatus.text = if (VpnManager.isConnected()) "VPN ${VpnManager.selectedProtocol.uppercase()} ON" else "VPN ${VpnManager.selectedProtocol.uppercase()} OFF"
    }

    private fun showError(message: String) {
        b.tvError.text = message
        b.tvError.visibility = View.VISIBLE
    }
}
