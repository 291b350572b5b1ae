package com.calbeza.gen6.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Each invoke passes the captured SvgView, key and handler together with the SvgElement it
 * receives.
 */
public final class KeyedFunction1 implements Function1 {
    public final SvgView owner;
    public final String key;
    public final Function1 handler;

    public KeyedFunction1(SvgView svgView, String key, Function1 handler) {
        this.owner = svgView;
        this.key = key;
        this.handler = handler;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        SvgView.Companion.onParsedRoot(this.owner, this.key, this.handler, (SvgElement) value);
        return Unit.INSTANCE;
    }
}
