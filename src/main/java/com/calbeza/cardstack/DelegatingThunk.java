package com.calbeza.cardstack;

import kotlin.jvm.functions.Function0;

/**
 * Resolves the regular text style again on each invoke. No result is kept here.
 */
public final class DelegatingThunk implements Function0 {
    @Override
    public final Object invoke() {
        Object resolveRegularStyle = TextStyles.resolveRegularStyle();
        return resolveRegularStyle;
    }
}
