/*
 * Declares suspending live-TV lookups that each return a Result: the category list, the channel
 * list and one channel's program guide.
 */
package com.dravinex.iptv.domain.repository

import com.dravinex.iptv.domain.model.EpgProgram
import com.dravinex.iptv.domain.model.LiveCategory
import com.dravinex.iptv.domain.model.LiveChannel

interface LiveRepository {
    suspend fun getCategories(): Result<List<LiveCategory>>
    suspend fun getChannels(): Result<List<LiveChannel>>
    /**
     * The streamId picks the channel whose EPG programs come back.
     */
    suspend fun getChannelEpg(streamId: Int): Result<List<EpgProgram>>
}
