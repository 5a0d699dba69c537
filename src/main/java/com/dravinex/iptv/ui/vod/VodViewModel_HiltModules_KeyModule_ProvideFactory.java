/*
 * Exposes the VodViewModel key module's true marker as a Factory of Boolean by delegating get to
 * the static provide.
 */
package com.dravinex.iptv.ui.vod;

import dagger.internal.Factory;

public final class VodViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VodViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns the one stateless instance, created lazily when InstanceHolder loads.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VodViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final VodViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VodViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
