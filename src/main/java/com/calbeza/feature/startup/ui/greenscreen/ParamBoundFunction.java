/*
 * Binds an action and two ints so that a two-argument call forwards to
 * GreenScreenKt.drawStartupLogoPreview along with a Compose Composer and an int.
 */
package com.calbeza.feature.startup.ui.greenscreen;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ParamBoundFunction implements Function2 {
  public final Function0 action;
  public final int first;
  public final int second;

  public ParamBoundFunction(int width, int height, Function0 action) {
    this.first = width;
    this.second = height;
    this.action = action;
  }

  @Override
  public Object invoke(Object screenState, Object tick) {
    // Wrong argument types fail here with ClassCastException, and a null tick throws
    // NullPointerException when it is unboxed.
    GreenScreenKt.drawStartupLogoPreview(
        this.action, this.first, this.second, ((androidx.compose.runtime.Composer) screenState), (((Integer) tick).intValue()));
    return kotlin.Unit.INSTANCE;
  }
}
