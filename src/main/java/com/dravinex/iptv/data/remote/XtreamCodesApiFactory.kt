/*
 * Builds Retrofit clients for the Xtream Codes and panel APIs over one OkHttp client and one Gson
 * instance. Each create call first normalizes the base URL and then binds it to that client. As a
 * result, every service gets the same User-Agent header, logging and 30-second timeouts.
 * Interceptors run in the order they are added, so the logger sees the User-Agent already set.
 */
package com.dravinex.iptv.data.remote

import android.util.Log
import com.google.gson.Gson

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Singleton
class XtreamCodesApiFactory {

    private val gson = Gson()
    // Requests carry the credentials, so bodies are logged only where the OkHttp log tag is
    // enabled for debugging (adb shell setprop log.tag.OkHttp DEBUG).
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = if (Log.isLoggable("OkHttp", Log.DEBUG)) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
    }

    /**
     * Built once per factory instance, and then reused by every API that create and createPanelApi
     * return.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(UserAgentInterceptor())
        .addInterceptor(loggingInterceptor)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    fun create(baseUrl: String): XtreamCodesApi {
        val normalizedUrl = normalizeBaseUrl(baseUrl)
        return Retrofit.Builder()
            .baseUrl(normalizedUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(XtreamCodesApi::class.java)
    }

    fun createPanelApi(baseUrl: String): PanelApi {
        val normalizedUrl = normalizeBaseUrl(baseUrl)
        return Retrofit.Builder()
            .baseUrl(normalizedUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(PanelApi::class.java)
    }

    private fun normalizeBaseUrl(url: String): String {
        val trimmed = url.trim()
        val withScheme = when {
            trimmed.startsWith("http://", ignoreCase = true) -> trimmed
            trimmed.startsWith("https://", ignoreCase = true) -> trimmed
            else -> "http://$trimmed"
        }
        return if (withScheme.endsWith("/")) withScheme else "$withScheme/"
    }
}
