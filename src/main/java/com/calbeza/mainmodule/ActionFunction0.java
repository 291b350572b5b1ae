/*
 * Wraps one of three static calls as a Kotlin no-argument function, applied to the stored target
 * and chosen by the kind code fixed at construction.
 */
package com.calbeza.mainmodule;

import kotlin.jvm.functions.Function0;

public final class ActionFunction0 implements Function0 {
    public final Object target;
    public final int kind;

    public ActionFunction0(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        // Only kinds 0 and 1 have their own branches; any other value reaches SiteSearchCard, so
        // the target must then be one.
        switch (kind) {
            case 0:
                return UserNotificationBridge.assignModule((UserNotificationBridge) this.target);
            case 1:
                return MainModule.onAction((MainModule) this.target);
            default:
                return SiteSearchCard.setHasBeenShown((SiteSearchCard) this.target);
        }
    }
}
