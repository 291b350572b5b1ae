/*
 * A target-free one-argument function that passes its argument to BaseMainContentView's tap
 * handler for kind 0, or as a String to logMinVersionError otherwise.
 */
package com.calbeza.mainmodule;

import kotlin.jvm.functions.Function1;

public final class DispatchFunction1 implements Function1 {
    public final int kind;

    public DispatchFunction1(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                return MainModule.BaseMainContentView.handleTap((com.calbeza.gen6.ui.Tap) obj);
            default:
                return VersionChecker.logMinVersionError((String) obj);
        }
    }
}
