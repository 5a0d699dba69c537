/*
 * Supplies OpenVpnManager instances to Dagger: get() reads a Context from the held provider and
 * hands it to newInstance, which runs the constructor.
 */
package com.dravinex.iptv.openvpn;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OpenVpnManager_Factory implements Factory<OpenVpnManager> {
  private final Provider<Context> contextProvider;

  public OpenVpnManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public OpenVpnManager get() {
    // Nothing is cached here, so each call builds a separate manager from whatever Context the
    // provider returns.
    return newInstance(contextProvider.get());
  }

  public static OpenVpnManager_Factory create(Provider<Context> contextProvider) {
    return new OpenVpnManager_Factory(contextProvider);
  }

  public static OpenVpnManager newInstance(Context context) {
    return new OpenVpnManager(context);
  }
}
