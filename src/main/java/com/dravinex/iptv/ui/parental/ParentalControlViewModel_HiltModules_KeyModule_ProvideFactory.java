/*
 * Exposes the KeyModule flag for ParentalControlViewModel as a Factory<Boolean>; get() and the
 * static provide() both delegate to KeyModule.provide(), which always returns true.
 */
package com.dravinex.iptv.ui.parental;

import dagger.internal.Factory;

public final class ParentalControlViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ParentalControlViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ParentalControlViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * JVM class initialization builds INSTANCE once, on the first create(), and it is then shared.
   */
  private static final class InstanceHolder {
    private static final ParentalControlViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ParentalControlViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
