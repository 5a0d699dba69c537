/*
 * Injectable, invokable wrapper that forwards to LiveRepository.getChannels and returns its Result
 * unchanged.
 */
package com.dravinex.iptv.domain.usecase

import com.dravinex.iptv.domain.repository.LiveRepository
import javax.inject.Inject

class GetLiveChannelsUseCase @Inject constructor(
    private val liveRepository: LiveRepository
) {
    /**
     * Inferred return type follows the getChannels signature.
     */
    suspend operator fun invoke() = liveRepository.getChannels()
}
