/*
 * Replaces the User-Agent header on every outgoing request with one fixed string before sending
 * the request on.
 */
package com.dravinex.iptv.data.remote

import okhttp3.Interceptor
import okhttp3.Response

import java.io.IOException

class UserAgentInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val userAgent = "IPTV Smarters Pro"
        // header() overwrites any existing User-Agent value rather than adding a second header.
        val request = chain.request()
            .newBuilder()
            .header("User-Agent", userAgent)
            .build()
        return chain.proceed(request)
    }
}
