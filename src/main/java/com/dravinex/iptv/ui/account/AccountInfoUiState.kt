/*
 * Immutable account details shown on the account screen, with defaults used until loading replaces
 * them.
 */
package com.dravinex.iptv.ui.account

data class AccountInfoUiState(
    val username: String = "",
    val status: String = "active",
    val expiryDate: String = "",
    val isTrial: Boolean = false,
    val activeCons: Int = 0,
    val createdAt: String = "",
    val maxConnections: Int = 1
)
