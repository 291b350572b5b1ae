/*
 * Holds an owner view and a payload and runs one of two actions as a Kotlin Function0. Kind 0
 * passes the owner and an OnboardingScreen payload to callPositionBottom. Any other kind casts the
 * owner to HeaderModule and the payload to LoginModuleHook, then calls dismissPanel.
 */
package com.calbeza.openaccountmodule;

import app.launcher.LoginModuleHook;

import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.headermodule.HeaderModule;

import kotlin.jvm.functions.Function0;

public final class OpenAccountHeaderAction implements Function0 {
    public final int kind;
    public final LayoutView owner;
    public final Object payload;

    @Override // kotlin.jvm.functions.Function0
            public final java.lang.Object invoke() {
        if (this.kind == 0) {
            return OnboardingScreen.callPositionBottom(this.owner, (OnboardingScreen) this.payload);
        }
        return LoginModuleHook.dismissPanel((HeaderModule) this.owner, (LoginModuleHook) this.payload);
    }

    public OpenAccountHeaderAction(int kind, LayoutView layoutView, Object obj) {
        this.kind = kind;
        this.owner = layoutView;
        this.payload = obj;
    }
}
