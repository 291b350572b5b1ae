package com.calbeza.feature.startup.ui.greenscreen;

import androidx.compose.runtime.State;
import androidx.compose.ui.hapticfeedback.HapticFeedback;

import kotlin.jvm.functions.Function1;

public final class BoundFunction1 implements Function1 {
  public final HapticFeedback source;
  public final State context;

  public BoundFunction1(HapticFeedback source, State context) {
    this.source = source;
    this.context = context;
  }

  /**
   * value is the press position, which the report does not need. The stored source and context
   * are passed along.
   */
  @Override
  public Object invoke(Object value) {
    GreenScreenKt.onLogoHeld(
        this.source, this.context);
    return kotlin.Unit.INSTANCE;
  }
}
