package com.calbeza.cardstack;

import kotlin.jvm.functions.Function0;

/**
 * Reads the shared regular text style on each invoke. No result is kept here.
 */
public final class DelegatingThunk implements Function0 {
    @Override
    public final Object invoke() {
        Object resolveRegularStyle = TextStyles.INSTANCE.getRegularStyle();
        return resolveRegularStyle;
    }
}
