/*
 * Hands a login attempt to the injected AuthRepository and returns its Result unchanged; username
 * and password pass through without checks or changes.
 */
package com.dravinex.iptv.domain.usecase

import com.dravinex.iptv.domain.model.LoginResult
import com.dravinex.iptv.domain.repository.AuthRepository
import javax.inject.Inject

class LoginUseCase @Inject constructor(
    private val authRepository: AuthRepository
) {
    suspend operator fun invoke(username: String, password: String): Result<LoginResult> {
        return authRepository.login(username, password)
    }
}
