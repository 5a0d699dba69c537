/*
 * Declares the suspending login contract, which turns a username and password into a Result
 * holding a LoginResult.
 */
package com.dravinex.iptv.domain.repository

import com.dravinex.iptv.domain.model.LoginResult

interface AuthRepository {
    suspend fun login(username: String, password: String): Result<LoginResult>
}
