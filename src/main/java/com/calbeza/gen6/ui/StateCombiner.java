/*
 * Stateless two-argument Kotlin function returning LayoutKt.measurePercentWrapped for a LayoutNode
 * and its LayoutProperties.
 */
package com.calbeza.gen6.ui;

import kotlin.jvm.functions.Function2;

public final class StateCombiner implements Function2 {
    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object first, Object second) {
        return LayoutKt.measurePercentWrapped((LayoutNode) first, (LayoutProperties) second);
    }
}
