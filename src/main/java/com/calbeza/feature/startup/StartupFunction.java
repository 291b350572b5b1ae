/*
 * Implements a two-argument Kotlin function that casts the first argument to a Compose Composer
 * and picks a preview by kind: 0 renders PreviewStartupScreen, and any other value renders
 * PreviewStartupContentAlt.
 */
package com.calbeza.feature.startup;

import kotlin.jvm.functions.Function2;

/**
 * Dispatches to a composable function selected by {@code kind}.
 */
public final class StartupFunction implements Function2 {
  public final int kind;

  public final int arg;

  public StartupFunction(int arg, int kind) {
    this.kind = kind;
    this.arg = arg;
  }

  @Override
  public Object invoke(Object p0, Object p1) {
    int kind = this.kind;
    androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) p0;
    int changed = (Integer) p1;
    switch (kind) {
      case 0:
        // arg | 1 forces the lowest bit on, e.g. arg 4 becomes 5 and arg 5 stays 5.
        StartupScreenKt.PreviewStartupScreen(composer, arg | 1);
        return kotlin.Unit.INSTANCE;
      default:
        StartupScreenKt.PreviewStartupContentAlt(composer, arg | 1);
        return kotlin.Unit.INSTANCE;
    }
  }
}
