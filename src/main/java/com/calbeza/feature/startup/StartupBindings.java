/*
 * FeatureFlags.isEnabled() always returns true, and ViewModelBinding maps a StartupViewModel to a
 * ViewModel through render; its private constructor lets only classes nested in StartupBindings
 * extend it.
 */
package com.calbeza.feature.startup;

import androidx.lifecycle.ViewModel;

/**
 * Binding declarations for {@link StartupViewModel}.
 */
public final class StartupBindings {
  private StartupBindings() {
  }

  public static final class FeatureFlags {
    private FeatureFlags() {
    }

    public static boolean isEnabled() {
      return true;
    }
  }

  public static abstract class ViewModelBinding {
    private ViewModelBinding() {
    }

    public abstract ViewModel render(StartupViewModel service);
  }
}
