/*
 * Carries a remote command whose id, action and payload are all nullable, so each must be checked
 * before use.
 */
package com.dravinex.iptv.domain.model

data class RemoteCommand(
    val id: String?,
    val action: String?,
    val payload: String?
)
