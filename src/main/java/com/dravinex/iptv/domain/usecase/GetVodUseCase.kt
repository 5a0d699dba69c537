/*
 * Passes VOD category, stream and detail lookups straight to the injected VodRepository and
 * returns its Result unchanged; no state is kept, so calls can come in any order.
 */
package com.dravinex.iptv.domain.usecase

import com.dravinex.iptv.domain.model.VodCategory
import com.dravinex.iptv.domain.model.VodInfo
import com.dravinex.iptv.domain.model.VodStream
import com.dravinex.iptv.domain.repository.VodRepository
import javax.inject.Inject

class GetVodUseCase @Inject constructor(
    private val repository: VodRepository
) {
    suspend fun getCategories(): Result<List<VodCategory>> =
        repository.getVodCategories()

    suspend fun getStreams(): Result<List<VodStream>> =
        repository.getVodStreams()

    /**
     * vodId is forwarded to the repository without any check.
     */
    suspend fun getInfo(vodId: Int): Result<VodInfo> =
        repository.getVodInfo(vodId)
}
