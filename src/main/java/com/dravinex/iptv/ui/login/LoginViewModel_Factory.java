/*
 * Builds LoginViewModel objects for the Dagger graph from six providers: the login, heartbeat and
 * VPN-server use cases, user preferences, an Android Context and an OpenVpnManager. The graph
 * calls create() once with the providers, then calls get() whenever a view model is wanted. get()
 * pulls one value from every provider and hands them to newInstance(), which calls the
 * constructor. Code that already holds the six values can call newInstance() directly.
 */
package com.dravinex.iptv.ui.login;

import android.content.Context;

import com.dravinex.iptv.data.local.UserPreferences;
import com.dravinex.iptv.domain.usecase.GetVpnServersUseCase;
import com.dravinex.iptv.domain.usecase.LoginUseCase;
import com.dravinex.iptv.domain.usecase.SendHeartbeatUseCase;
import com.dravinex.iptv.openvpn.OpenVpnManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  /**
   * Providers are kept instead of values so that each get() asks again; whether the same object
   * comes back depends on how that binding is scoped.
   */
  private final Provider<LoginUseCase> loginUseCaseProvider;

  private final Provider<SendHeartbeatUseCase> sendHeartbeatUseCaseProvider;

  private final Provider<GetVpnServersUseCase> getVpnServersUseCaseProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<Context> contextProvider;

  private final Provider<OpenVpnManager> openVpnManagerProvider;

  public LoginViewModel_Factory(Provider<LoginUseCase> loginUseCaseProvider,
      Provider<SendHeartbeatUseCase> sendHeartbeatUseCaseProvider,
      Provider<GetVpnServersUseCase> getVpnServersUseCaseProvider,
      Provider<UserPreferences> userPreferencesProvider, Provider<Context> contextProvider,
      Provider<OpenVpnManager> openVpnManagerProvider) {
    this.loginUseCaseProvider = loginUseCaseProvider;
    this.sendHeartbeatUseCaseProvider = sendHeartbeatUseCaseProvider;
    this.getVpnServersUseCaseProvider = getVpnServersUseCaseProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.contextProvider = contextProvider;
    this.openVpnManagerProvider = openVpnManagerProvider;
  }

  @Override
  public LoginViewModel get() {
    // Providers are read left to right, so if one throws, construction stops before the later ones
    // are asked; no partial LoginViewModel is ever returned.
    return newInstance(loginUseCaseProvider.get(), sendHeartbeatUseCaseProvider.get(), getVpnServersUseCaseProvider.get(), userPreferencesProvider.get(), contextProvider.get(), openVpnManagerProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<LoginUseCase> loginUseCaseProvider,
      Provider<SendHeartbeatUseCase> sendHeartbeatUseCaseProvider,
      Provider<GetVpnServersUseCase> getVpnServersUseCaseProvider,
      Provider<UserPreferences> userPreferencesProvider, Provider<Context> contextProvider,
      Provider<OpenVpnManager> openVpnManagerProvider) {
    // Returns a new factory on each call with no caching, since each factory carries its own set
    // of providers.
    return new LoginViewModel_Factory(loginUseCaseProvider, sendHeartbeatUseCaseProvider, getVpnServersUseCaseProvider, userPreferencesProvider, contextProvider, openVpnManagerProvider);
  }

  public static LoginViewModel newInstance(LoginUseCase loginUseCase,
      SendHeartbeatUseCase sendHeartbeatUseCase, GetVpnServersUseCase getVpnServersUseCase,
      UserPreferences userPreferences, Context context, OpenVpnManager openVpnManager) {
    // Argument order follows the LoginViewModel constructor: use cases first, then preferences,
    // Context and the VPN manager.
    return new LoginViewModel(loginUseCase, sendHeartbeatUseCase, getVpnServersUseCase, userPreferences, context, openVpnManager);
  }
}
