/*
 * Wraps LiveRepository.getChannelEpg in an injectable, invokable object that passes streamId
 * straight through and returns its Result unchanged.
 */
package com.dravinex.iptv.domain.usecase

import com.dravinex.iptv.domain.model.EpgProgram
import com.dravinex.iptv.domain.repository.LiveRepository
import javax.inject.Inject

class GetChannelEpgUseCase @Inject constructor(private val liveRepository: LiveRepository) {
    /**
     * The operator form lets callers write useCase(streamId).
     */
    suspend operator fun invoke(streamId: Int): Result<List<EpgProgram>> = liveRepository.getChannelEpg(streamId)
}
