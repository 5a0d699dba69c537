/*
 * Exposes KeyModule's true flag as an injectable Boolean. create returns one shared instance, and
 * get boxes the primitive result.
 */
package com.dravinex.iptv.ui.vod.detail;

import dagger.internal.Factory;

public final class VodDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VodDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VodDetailViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class postpones building the instance until create first touches it.
   */
  private static final class InstanceHolder {
    private static final VodDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VodDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
