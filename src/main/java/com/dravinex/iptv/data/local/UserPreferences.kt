/*
 * Wraps one private SharedPreferences file as typed properties for server addresses, login
 * credentials, account details, parental settings, player choice, heartbeat results and the VPN
 * protocol. Each getter reads the file directly. Each setter saves with apply(), which updates
 * memory at once and writes to disk in the background, so a read right after a write sees the new
 * value. The class is a singleton, and the file is opened lazily on first use.
 */
package com.dravinex.iptv.data.local

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UserPreferences @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * Opened lazily, so building the singleton costs no disk access; Kotlin's default lazy is
     * synchronized, so concurrent first reads open the file only once.
     */
    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Setting any String property to null removes its key, because putString with a null value
     * acts as a remove in SharedPreferences.
     */
    var baseUrl: String?
        get() = prefs.getString(KEY_BASE_URL, null)
        set(value) { prefs.edit().putString(KEY_BASE_URL, value).apply() }

    var panelUrl: String?
        get() = prefs.getString(KEY_PANEL_URL, null)
        set(value) { prefs.edit().putString(KEY_PANEL_URL, value).apply() }

    var username: String?
        get() = prefs.getString(KEY_USERNAME, null)
        set(value) { prefs.edit().putString(KEY_USERNAME, value).apply() }

    var password: String?
        get() = prefs.getString(KEY_PASSWORD, null)
        set(value) { prefs.edit().putString(KEY_PASSWORD, value).apply() }

    var loginEndpoints: String?
        get() = prefs.getString(KEY_LOGIN_ENDPOINTS, null)
        set(value) { prefs.edit().putString(KEY_LOGIN_ENDPOINTS, value).apply() }

    var apiServer: String?
        get() = prefs.getString(KEY_API_SERVER, null)
        set(value) { prefs.edit().putString(KEY_API_SERVER, value).apply() }

    /**
     * Unlike the other String properties, this getter never returns null: a missing or blank
     * stored value yields DEFAULT_STREAM_URL, so after setting null or "" the next read gives the
     * default.
     */
    var streamServer: String?
        get() = prefs.getString(KEY_STREAM_SERVER, null)?.takeIf { it.isNotBlank() }
            ?: DEFAULT_STREAM_URL
        set(value) { prefs.edit().putString(KEY_STREAM_SERVER, value).apply() }

    /**
     * Account fields are kept as raw strings, so callers must parse any numbers, dates or flags
     * themselves.
     */
    var expDate: String?
        get() = prefs.getString(KEY_EXP_DATE, null)
        set(value) { prefs.edit().putString(KEY_EXP_DATE, value).apply() }

    var accountStatus: String?
        get() = prefs.getString(KEY_ACCOUNT_STATUS, null)
        set(value) { prefs.edit().putString(KEY_ACCOUNT_STATUS, value).apply() }

    var isTrial: String?
        get() = prefs.getString(KEY_IS_TRIAL, null)
        set(value) { prefs.edit().putString(KEY_IS_TRIAL, value).apply() }

    var activeCons: String?
        get() = prefs.getString(KEY_ACTIVE_CONS, null)
        set(value) { prefs.edit().putString(KEY_ACTIVE_CONS, value).apply() }

    var createdAt: String?
        get() = prefs.getString(KEY_CREATED_AT, null)
        set(value) { prefs.edit().putString(KEY_CREATED_AT, value).apply() }

    var maxConnections: String?
        get() = prefs.getString(KEY_MAX_CONNECTIONS, null)
        set(value) { prefs.edit().putString(KEY_MAX_CONNECTIONS, value).apply() }

    /**
     * Reads false when never set, so parental control starts disabled.
     */
    var parentalControlEnabled: Boolean
        get() = prefs.getBoolean(KEY_PARENTAL_ENABLED, false)
        set(value) { prefs.edit().putBoolean(KEY_PARENTAL_ENABLED, value).apply() }

    var parentalPin: String?
        get() = prefs.getString(KEY_PARENTAL_PIN, null)
        set(value) { prefs.edit().putString(KEY_PARENTAL_PIN, value).apply() }

    /**
     * Returns "internal" when the key is absent; the elvis branch only turns getString's nullable
     * result into a non-null String.
     */
    var preferredPlayer: String
        get() = prefs.getString(KEY_PREFERRED_PLAYER, "internal") ?: "internal"
        set(value) { prefs.edit().putString(KEY_PREFERRED_PLAYER, value).apply() }

    /**
     * Kept as one string rather than a set; an empty string means no categories are blocked, and
     * the separator format is set by whatever code writes it.
     */
    var blockedCategories: String
        get() = prefs.getString(KEY_BLOCKED_CATEGORIES, "") ?: ""
        set(value) { prefs.edit().putString(KEY_BLOCKED_CATEGORIES, value).apply() }

    /**
     * Reads 0L until a heartbeat time has been recorded.
     */
    var heartbeatLastTime: Long
        get() = prefs.getLong(KEY_HEARTBEAT_LAST_TIME, 0L)
        set(value) { prefs.edit().putLong(KEY_HEARTBEAT_LAST_TIME, value).apply() }

    var heartbeatMessages: String?
        get() = prefs.getString(KEY_HEARTBEAT_MESSAGES, null)
        set(value) { prefs.edit().putString(KEY_HEARTBEAT_MESSAGES, value).apply() }

    var heartbeatCommands: String?
        get() = prefs.getString(KEY_HEARTBEAT_COMMANDS, null)
        set(value) { prefs.edit().putString(KEY_HEARTBEAT_COMMANDS, value).apply() }

    var heartbeatUpdate: String?
        get() = prefs.getString(KEY_HEARTBEAT_UPDATE, null)
        set(value) { prefs.edit().putString(KEY_HEARTBEAT_UPDATE, value).apply() }

    var heartbeatClientData: String?
        get() = prefs.getString(KEY_HEARTBEAT_CLIENT_DATA, null)
        set(value) { prefs.edit().putString(KEY_HEARTBEAT_CLIENT_DATA, value).apply() }

    var vpnProtocol: String?
        get() = prefs.getString(KEY_VPN_PROTOCOL, null)
        set(value) { prefs.edit().putString(KEY_VPN_PROTOCOL, value).apply() }

    /**
     * Removes every key, including server URLs, credentials, the parental PIN and heartbeat data.
     * Afterwards streamServer reads as DEFAULT_STREAM_URL and preferredPlayer reads as "internal".
     */
    fun clear() {
        prefs.edit().clear().apply()
    }

    companion object {
        private const val PREFS_NAME = "dravinex_user_prefs"
        private const val KEY_BASE_URL = "base_url"
        private const val KEY_PANEL_URL = "panel_url"
        private const val KEY_USERNAME = "username"
        private const val KEY_PASSWORD = "password"
        private const val KEY_LOGIN_ENDPOINTS = "login_endpoints"
        private const val KEY_API_SERVER = "api_server"
        private const val KEY_STREAM_SERVER = "stream_server"
        private const val KEY_EXP_DATE = "exp_date"
        private const val KEY_ACCOUNT_STATUS = "account_status"
        private const val KEY_IS_TRIAL = "is_trial"
        private const val KEY_ACTIVE_CONS = "active_cons"
        private const val KEY_CREATED_AT = "created_at"
        private const val KEY_MAX_CONNECTIONS = "max_connections"
        private const val KEY_PARENTAL_ENABLED = "parental_enabled"
        private const val KEY_PARENTAL_PIN = "parental_pin"
        private const val KEY_PREFERRED_PLAYER = "preferred_player"
        private const val KEY_BLOCKED_CATEGORIES = "blocked_categories"
        private const val KEY_HEARTBEAT_LAST_TIME = "heartbeat_last_time"
        private const val KEY_HEARTBEAT_MESSAGES = "heartbeat_messages"
        private const val KEY_HEARTBEAT_COMMANDS = "heartbeat_commands"
        private const val KEY_HEARTBEAT_UPDATE = "heartbeat_update"
        private const val KEY_HEARTBEAT_CLIENT_DATA = "heartbeat_client_data"
        private const val KEY_VPN_PROTOCOL = "vpn_protocol"
        /**
         * Public, unlike the key names, so it can be reached from outside this class.
         */
        const val DEFAULT_STREAM_URL = "http://stream.example:2805/"
    }
}
