/*
 * Wraps the PlayerSelectionViewModel KeyModule flag as a Factory<Boolean>; get() and the static
 * provide() both forward to KeyModule.provide(), so the result is always true.
 */
package com.dravinex.iptv.ui.player;

import dagger.internal.Factory;

public final class PlayerSelectionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PlayerSelectionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PlayerSelectionViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder is initialized on the first create() call, which yields one shared, stateless
   * factory.
   */
  private static final class InstanceHolder {
    private static final PlayerSelectionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PlayerSelectionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
