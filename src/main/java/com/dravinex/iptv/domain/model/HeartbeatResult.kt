/*
 * Server fields are nullable, while messages and commands default to empty lists, so callers need
 * no null check for them.
 */
package com.dravinex.iptv.domain.model

data class HeartbeatResult(
    val apiServer: String?,
    val streamServer: String?,
    val loginEndpoints: String?,
    val update: AppUpdateInfo? = null,
    val messages: List<String> = emptyList(),
    val commands: List<RemoteCommand> = emptyList(),
    val account: AccountInfo? = null,
)
