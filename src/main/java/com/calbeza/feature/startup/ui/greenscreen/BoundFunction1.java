package com.calbeza.feature.startup.ui.greenscreen;

import J.x1_2;

import j0.a_2;

import kotlin.jvm.functions.Function1;

public final class BoundFunction1 implements Function1 {
  public final a_2 source;
  public final x1_2 context;

  public BoundFunction1(a_2 source, x1_2 context) {
    this.source = source;
    this.context = context;
  }

  /**
   * value must be an a0.d_2, or the cast throws. The stored source and context are passed along
   * with it.
   */
  @Override
  public Object invoke(Object value) {
    return GreenScreenKt.LogoAnimationCoroutine.apply(
        this.source, this.context, ((a0.d_2) value));
  }
}
