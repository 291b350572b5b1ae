package com.calbeza.feature.startup;

/**
 * Class key holder for the flag provider.
 */
public final class StartupFlagKey {
  static StartupViewModel keepFieldType;
  /**
   * Not final, and the same value as StartupBindingKey, although this holder describes the flag
   * provider.
   */
  public static String lazyClassKeyName = "com.calbeza.feature.startup.StartupViewModel";
}
