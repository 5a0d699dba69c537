/*
 * Builds VpnViewModel instances from an Application, a VPN server use case and an OpenVpnManager,
 * each taken from its provider when get is called. create wraps the three providers in a factory
 * for the injector. newInstance takes values that are already resolved and is the step get
 * delegates to, so its argument order must match the VpnViewModel constructor.
 */
package com.dravinex.iptv.ui.vpn;

import android.app.Application;

import com.dravinex.iptv.domain.usecase.GetVpnServersUseCase;
import com.dravinex.iptv.openvpn.OpenVpnManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VpnViewModel_Factory implements Factory<VpnViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<GetVpnServersUseCase> getVpnServersProvider;

  private final Provider<OpenVpnManager> openVpnManagerProvider;

  public VpnViewModel_Factory(Provider<Application> applicationProvider,
      Provider<GetVpnServersUseCase> getVpnServersProvider,
      Provider<OpenVpnManager> openVpnManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.getVpnServersProvider = getVpnServersProvider;
    this.openVpnManagerProvider = openVpnManagerProvider;
  }

  @Override
  public VpnViewModel get() {
    // Every call resolves all three providers once, so whether these objects are shared depends on
    // how they are scoped elsewhere.
    return newInstance(applicationProvider.get(), getVpnServersProvider.get(), openVpnManagerProvider.get());
  }

  public static VpnViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<GetVpnServersUseCase> getVpnServersProvider,
      Provider<OpenVpnManager> openVpnManagerProvider) {
    return new VpnViewModel_Factory(applicationProvider, getVpnServersProvider, openVpnManagerProvider);
  }

  public static VpnViewModel newInstance(Application application, GetVpnServersUseCase getVpnServers,
      OpenVpnManager openVpnManager) {
    return new VpnViewModel(application, getVpnServers, openVpnManager);
  }
}
