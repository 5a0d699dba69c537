/*
 * Hilt module that creates one app-wide instance of the API factory, the panel API and each
 * repository. All network-backed repositories share the same XtreamCodesApiFactory and
 * UserPreferences, while watch progress and favorites take only the application context. Because
 * every provider is @Singleton, the PanelApi base URL is chosen from preferences once, when
 * PanelApi is first injected, and later preference changes do not rebuild it.
 */
package com.dravinex.iptv.data.di

import android.content.Context
import com.dravinex.iptv.data.local.UserPreferences
import com.dravinex.iptv.data.remote.PanelApi
import com.dravinex.iptv.data.remote.XtreamCodesApiFactory
import com.dravinex.iptv.data.repository.AuthRepositoryImpl
import com.dravinex.iptv.data.repository.FavoritesRepositoryImpl
import com.dravinex.iptv.data.repository.LiveRepositoryImpl
import com.dravinex.iptv.data.repository.PanelRepositoryImpl
import com.dravinex.iptv.data.repository.VodRepositoryImpl
import com.dravinex.iptv.data.repository.VpnRepositoryImpl
import com.dravinex.iptv.data.repository.WatchProgressRepositoryImpl
import com.dravinex.iptv.domain.repository.AuthRepository
import com.dravinex.iptv.domain.repository.FavoritesRepository
import com.dravinex.iptv.domain.repository.LiveRepository
import com.dravinex.iptv.domain.repository.PanelRepository
import com.dravinex.iptv.domain.repository.VodRepository
import com.dravinex.iptv.domain.repository.VpnRepository
import com.dravinex.iptv.domain.repository.WatchProgressRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Fallback base URL, used only when both panelUrl and baseUrl are null or blank.
 */
private const val DEFAULT_PANEL_URL = "http://panel.example:3456/"

@Module
@InstallIn(SingletonComponent::class)
object DataModule {

    @Provides
    @Singleton
    fun provideXtreamCodesApiFactory(): XtreamCodesApiFactory {
        return XtreamCodesApiFactory()
    }

    @Provides
    @Singleton
    fun providePanelApi(
        apiFactory: XtreamCodesApiFactory,
        userPreferences: UserPreferences
    ): PanelApi {
        // The order is: a non-blank panelUrl wins, then a non-blank baseUrl, then
        // DEFAULT_PANEL_URL. For example, panelUrl = " " and baseUrl = null resolve to the
        // default.
        val panelUrl = userPreferences.panelUrl?.takeIf { it.isNotBlank() }
        if (panelUrl != null) return apiFactory.createPanelApi(panelUrl)
        val baseUrl = userPreferences.baseUrl?.takeIf { it.isNotBlank() } ?: DEFAULT_PANEL_URL
        return apiFactory.createPanelApi(baseUrl)
    }

    /**
     * Unlike providePanelApi, this receives the factory and preferences themselves rather than a
     * prebuilt PanelApi, so the URL this repository uses is decided inside PanelRepositoryImpl,
     * not here.
     */
    @Provides
    @Singleton
    fun providePanelRepository(
        apiFactory: XtreamCodesApiFactory,
        userPreferences: UserPreferences,
        @ApplicationContext context: Context
    ): PanelRepository {
        return PanelRepositoryImpl(apiFactory, userPreferences, context)
    }

    @Provides
    @Singleton
    fun provideAuthRepository(
        apiFactory: XtreamCodesApiFactory,
        userPreferences: UserPreferences
    ): AuthRepository {
        return AuthRepositoryImpl(apiFactory, userPreferences)
    }

    @Provides
    @Singleton
    fun provideLiveRepository(
        apiFactory: XtreamCodesApiFactory,
        userPreferences: UserPreferences
    ): LiveRepository {
        return LiveRepositoryImpl(apiFactory, userPreferences)
    }

    @Provides
    @Singleton
    fun provideVodRepository(
        apiFactory: XtreamCodesApiFactory,
        userPreferences: UserPreferences
    ): VodRepository {
        return VodRepositoryImpl(apiFactory, userPreferences)
    }

    @Provides
    @Singleton
    fun provideVpnRepository(
        apiFactory: XtreamCodesApiFactory,
        userPreferences: UserPreferences,
        @ApplicationContext context: Context
    ): VpnRepository {
        return VpnRepositoryImpl(apiFactory, userPreferences, context)
    }

    /**
     * Watch progress and favorites depend only on the application context, not on any server
     * address or credentials.
     */
    @Provides
    @Singleton
    fun provideWatchProgressRepository(
        @ApplicationContext context: Context
    ): WatchProgressRepository {
        return WatchProgressRepositoryImpl(context)
    }

    @Provides
    @Singleton
    fun provideFavoritesRepository(
        @ApplicationContext context: Context
    ): FavoritesRepository {
        return FavoritesRepositoryImpl(context)
    }
}
