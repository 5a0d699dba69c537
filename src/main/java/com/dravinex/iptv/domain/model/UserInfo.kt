package com.dravinex.iptv.domain.model

/**
 * The account as the login answer describes it; every field may be missing.
 */
data class UserInfo(
    val username: String?,
    val password: String?,
    val auth: Int?,
    val status: String?,
    val expDate: String?,
    val isTrial: String?,
    val activeCons: String?,
    val createdAt: String?,
    val maxConnections: String?,
    val allowedOutputFormats: List<String>?,
)
