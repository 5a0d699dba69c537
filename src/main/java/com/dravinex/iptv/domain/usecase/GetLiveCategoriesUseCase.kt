/*
 * Injectable, invokable wrapper that forwards to LiveRepository.getCategories and returns its
 * Result unchanged.
 */
package com.dravinex.iptv.domain.usecase

import com.dravinex.iptv.domain.repository.LiveRepository
import javax.inject.Inject

class GetLiveCategoriesUseCase @Inject constructor(
    private val liveRepository: LiveRepository
) {
    /**
     * No return type is written, so it is inferred from getCategories.
     */
    suspend operator fun invoke() = liveRepository.getCategories()
}
