package com.calbeza.feature.startup;

import kotlin.jvm.functions.Function2;

/**
 * Dispatches to a composable function selected by {@code kind}.
 */
public final class StartupFunction implements Function2 {
  public final int kind;

  public final int arg;

  /**
   * The argument order is arg then kind. Swapping them silently selects the wrong screen.
   */
  public StartupFunction(int arg, int kind) {
    this.kind = kind;
    this.arg = arg;
  }

  @Override
  public Object invoke(Object p0, Object p1) {
    int kind = this.kind;
    J.m_2 composer = (J.m_2) p0;
    int changed = (Integer) p1;
    switch (kind) {
      case 0:
        return StartupScreenKt.previewStartupScreen(arg, composer, changed);
      // Every kind other than 0 lands here.
      default:
        return com.calbeza.feature.startup.ui.greenscreen.GreenScreenKt.restartGreenScreen(arg, composer, changed);
    }
  }
}
