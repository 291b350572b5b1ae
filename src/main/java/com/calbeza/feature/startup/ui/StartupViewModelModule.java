/*
 * Non-instantiable holder for an always-true flag class and an abstract StartUpViewModel factory
 * base.
 */
package com.calbeza.feature.startup.ui;

import androidx.lifecycle.ViewModel;

public final class StartupViewModelModule {
  private StartupViewModelModule() {
  }

  public static final class FeatureFlags {
    private FeatureFlags() {
    }

    public static boolean isEnabled() {
      return true;
    }
  }

  public abstract static class ViewModelFactoryBase {
    /**
     * Because this constructor is private, only classes nested in StartupViewModelModule can
     * extend this base.
     */
    private ViewModelFactoryBase() {
    }

    public abstract ViewModel createViewModel(StartUpViewModel sm);
  }
}
