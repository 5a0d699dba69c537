/*
 * Tries to log in against an ordered list of candidate server URLs and stops at the first response
 * whose user info reports auth equal to 1. On success it saves the credentials, the winning URL
 * and the account fields to UserPreferences, then maps the response into the domain LoginResult.
 * The candidates come from the saved base URL, a pipe-separated endpoint list and the stream
 * server, all read from the same preferences that a successful login updates. Each failed
 * candidate replaces the stored error, so a total failure reports the error from the last URL
 * tried.
 */
package com.dravinex.iptv.data.repository

import com.dravinex.iptv.data.local.UserPreferences
import com.dravinex.iptv.data.model.LoginResponseDto
import com.dravinex.iptv.data.remote.XtreamCodesApiFactory
import com.dravinex.iptv.domain.model.LoginResult
import com.dravinex.iptv.domain.model.ServerInfo
import com.dravinex.iptv.domain.model.UserInfo
import com.dravinex.iptv.domain.repository.AuthRepository
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

class AuthRepositoryImpl @Inject constructor(
    private val apiFactory: XtreamCodesApiFactory,
    private val userPreferences: UserPreferences,
) : AuthRepository {

    override suspend fun login(username: String, password: String): Result<LoginResult> {
        // An empty list happens only when no base URL, endpoints or stream server are saved; it
        // fails at once, without any network call.
        val candidates = resolveLoginCandidates()

        if (candidates.isEmpty()) {
            return Result.failure(Exception("Nessun endpoint di login disponibile"))
        }

        // Overwritten on every failed candidate, so only the error from the last URL tried reaches
        // the caller.
        var lastError: Exception? = null
        for (baseUrl in candidates) {
            try {
                val api = apiFactory.create(baseUrl)
                val response = api.login(username, password)
                if (!response.isSuccessful) {
                    lastError = HttpException(response)
                    continue
                }

                val body = response.body()
                val userInfo = body?.userInfo
                // A 2xx reply still fails here if the body or user info is missing or auth is
                // anything but 1.
                if (body != null && userInfo != null && userInfo.auth == 1) {
                    // Saving the URL that worked puts it first in the next candidate list;
                    // preferences are written only on success, so a failed login leaves earlier
                    // values in place.
                    userPreferences.baseUrl = baseUrl
                    userPreferences.username = username
                    userPreferences.password = password
                    userPreferences.expDate = userInfo.expDate
                    userPreferences.accountStatus = userInfo.status
                    userPreferences.isTrial = userInfo.isTrial
                    userPreferences.activeCons = userInfo.activeCons
                    userPreferences.createdAt = userInfo.createdAt
                    userPreferences.maxConnections = userInfo.maxConnections

                    return Result.success(body.toDomain(baseUrl))
                }

                // A non-blank server status such as "Expired" becomes the error text; a null or
                // blank status falls back to the generic message.
                val errorMessage = userInfo?.status?.takeIf { it.isNotBlank() }
                    ?: "Credenziali non valide"
                lastError = Exception(errorMessage)
            } catch (e: IOException) {
                lastError = Exception("Network error: ${e.localizedMessage}", e)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                lastError = e
            }
        }

        return Result.failure(
            lastError ?: Exception("Login fallito su tutti gli endpoint")
        )
    }

    /** Saved base URL first, then the configured login endpoints, then the stream server if not already listed. */
    private fun resolveLoginCandidates(): List<String> {
        val baseUrl = userPreferences.baseUrl?.takeIf { it.isNotBlank() }
        val streamServer = userPreferences.streamServer?.takeIf { it.isNotBlank() }
        val endpoints = userPreferences.loginEndpoints
            ?.takeIf { it.isNotBlank() }
            ?.split("|")
            ?.map { it.trim() }
            ?.filter { it.isNotBlank() }
            .orEmpty()

        val candidates = mutableListOf<String>()

        // The saved URL goes first whether or not it also appears in the endpoint list; only the
        // stream server is checked against what is already listed.
        baseUrl?.let { candidates.add(it) }
        candidates.addAll(endpoints)

        streamServer?.let {
            if (!candidates.contains(it)) {
                candidates.add(it)
            }
        }

        return candidates
    }

    /**
     * A null userInfo or serverInfo still produces domain objects, with every field set to null.
     */
    private fun LoginResponseDto.toDomain(baseUrl: String) = LoginResult(
        userInfo = UserInfo(
            username = userInfo?.username,
            password = userInfo?.password,
            auth = userInfo?.auth,
            status = userInfo?.status,
            expDate = userInfo?.expDate,
            isTrial = userInfo?.isTrial,
            activeCons = userInfo?.activeCons,
            createdAt = userInfo?.createdAt,
            maxConnections = userInfo?.maxConnections,
            allowedOutputFormats = userInfo?.allowedOutputFormats,
        ),
        serverInfo = ServerInfo(
            url = serverInfo?.url,
            port = serverInfo?.port,
            rtmpPort = serverInfo?.rtmpPort,
            timezone = serverInfo?.timezone,
            httpsPort = serverInfo?.httpsPort,
            serverProtocol = serverInfo?.serverProtocol,
        ),
        baseUrl = baseUrl,
    )
}
