/*
 * A no-argument function with no target whose kind selects between returning Unit and returning
 * TextStyles.buildBoldCenter's result.
 */
package com.calbeza.mainmodule;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DispatchFunction0 implements Function0 {
    public final int kind;

    public DispatchFunction0(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        // Only kind 0 yields Unit; every other value returns what buildBoldCenter builds.
        switch (kind) {
            case 0:
                {
                    int tapCount = MainModule.BaseMainContentView.tapCount;
                    return Unit.INSTANCE;
                }
            default:
                return TextStyles.buildBoldCenter();
        }
    }
}
