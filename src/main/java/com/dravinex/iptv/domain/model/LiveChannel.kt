/*
 * Holds one live channel entry as immutable values; nullable fields may be absent for any channel,
 * while num, name, streamId, categoryId and tvArchive are always set.
 */
package com.dravinex.iptv.domain.model

data class LiveChannel(
    val num: Int,
    val name: String,
    val streamId: Int,
    val streamIcon: String?,
    val epgChannelId: String?,
    val categoryId: String,
    val tvArchive: Boolean,
    val directSource: String?,
    val tvArchiveDuration: Int?
)
