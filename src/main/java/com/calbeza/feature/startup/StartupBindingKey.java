package com.calbeza.feature.startup;

/**
 * Class key holder for the view model binding.
 */
public final class StartupBindingKey {
  static StartupViewModel keepFieldType;
  /**
   * Not final. It holds the same class name as StartupFlagKey.lazyClassKeyName.
   */
  public static String lazyClassKeyName = "com.calbeza.feature.startup.StartupViewModel";
}
