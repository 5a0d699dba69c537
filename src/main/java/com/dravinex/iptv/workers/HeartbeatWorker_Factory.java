/*
 * Creates HeartbeatWorker instances by combining two values known only when the work runs, the
 * Context and the WorkerParameters, with a heartbeat use case, user preferences and the OpenVPN
 * manager taken from providers. It does not implement the plain Factory interface because get
 * needs those runtime arguments from its caller. Only the three injected dependencies come from
 * providers.
 */
package com.dravinex.iptv.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.dravinex.iptv.data.local.UserPreferences;
import com.dravinex.iptv.domain.usecase.SendHeartbeatUseCase;
import com.dravinex.iptv.openvpn.OpenVpnManager;

import javax.inject.Provider;

public final class HeartbeatWorker_Factory {
  private final Provider<SendHeartbeatUseCase> sendHeartbeatUseCaseProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<OpenVpnManager> openVpnManagerProvider;

  public HeartbeatWorker_Factory(Provider<SendHeartbeatUseCase> sendHeartbeatUseCaseProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<OpenVpnManager> openVpnManagerProvider) {
    this.sendHeartbeatUseCaseProvider = sendHeartbeatUseCaseProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.openVpnManagerProvider = openVpnManagerProvider;
  }

  public HeartbeatWorker get(Context context, WorkerParameters params) {
    // The providers are resolved afresh on each call, after the caller supplies the context and
    // params. The argument order must match the HeartbeatWorker constructor.
    return newInstance(context, params, sendHeartbeatUseCaseProvider.get(), userPreferencesProvider.get(), openVpnManagerProvider.get());
  }

  public static HeartbeatWorker_Factory create(
      Provider<SendHeartbeatUseCase> sendHeartbeatUseCaseProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<OpenVpnManager> openVpnManagerProvider) {
    return new HeartbeatWorker_Factory(sendHeartbeatUseCaseProvider, userPreferencesProvider, openVpnManagerProvider);
  }

  public static HeartbeatWorker newInstance(Context context, WorkerParameters params,
      SendHeartbeatUseCase sendHeartbeatUseCase, UserPreferences userPreferences,
      OpenVpnManager openVpnManager) {
    return new HeartbeatWorker(context, params, sendHeartbeatUseCase, userPreferences, openVpnManager);
  }
}
