/*
 * Zero-argument callback. classId 0 returns the result of HapticFeedbackBridge.flushMessages() and
 * any other value returns the result of TextStyles.buildWrappedCenter(), with the call made afresh
 * on each invoke.
 */
package com.calbeza.mainmodule;

import kotlin.jvm.functions.Function0;

public final class FactoryProvider implements Function0 {
    public final int classId;

    public FactoryProvider(int classId) {
        this.classId = classId;
    }

    @Override
    public final Object invoke() {
        if (this.classId != 0) {
            return TextStyles.buildWrappedCenter();
        }
        return HapticFeedbackBridge.flushMessages();
    }
}
