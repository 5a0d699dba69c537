package com.dravinex.iptv.data.remote

import com.google.gson.Gson

import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Singleton
class XtreamCodesApiFactory {

    private val gson = Gson()
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BODY
    }

    /**
     * All APIs share one client, so pool and timeouts are common. The agent interceptor runs
     * first, so the logged request carries it.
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
        val trimmed = url.trim().lowercase(Locale.ROOT)
        val withScheme = when {
            trimmed.startsWith("http://") -> trimmed
            trimmed.startsWith("https://") -> trimmed
            else -> "http://$trimmed"
        }
        // Retrofit rejects a base URL that does not end in "/".
        return if (withScheme.endsWith("/")) withScheme else "$withScheme/"
    }
}
