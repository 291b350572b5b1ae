/*
 * Non-instantiable holder for an always-true flag class and an abstract GreenScreenViewModel
 * factory.
 */
package com.calbeza.feature.startup.ui.greenscreen;

import androidx.lifecycle.ViewModel;

public final class GreenScreenViewModelModule {
  private GreenScreenViewModelModule() {
  }

  public static final class GreenScreenFlags {
    private GreenScreenFlags() {
    }

    public static boolean isEnabled() {
      return true;
    }
  }

  public abstract static class GreenScreenViewModelFactory {
    /**
     * Because this constructor is private, only classes nested in GreenScreenViewModelModule can
     * extend this factory.
     */
    private GreenScreenViewModelFactory() {
    }

    public abstract ViewModel createViewModel(GreenScreenViewModel sm);
  }
}
