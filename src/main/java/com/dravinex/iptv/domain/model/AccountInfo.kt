/*
 * Keeps every account field as a nullable string, counts and dates included, so nothing is parsed
 * here.
 */
package com.dravinex.iptv.domain.model

data class AccountInfo(
    val username: String?,
    val status: String?,
    val expDate: String?,
    val isTrial: String?,
    val activeCons: String?,
    val maxConnections: String?,
    val createdAt: String?,
    val message: String?,
)
