/*
 * Zero-argument supplier that binds a boolean flag and a target object, then calls a static method
 * chosen by kind. Kind 0 goes to the lateral switcher row and any other kind to the login manager,
 * with the flag passed first in both cases; the delegate's result is returned as is.
 */
package com.calbeza.lateralswitcher;

import com.calbeza.loginmodule.LoginManager;

import kotlin.jvm.functions.Function0;

public final class BooleanSwitchSupplier implements Function0 {
    public final boolean flag;
    public final int kind;
    public final Object target;

    public BooleanSwitchSupplier(int kind, Object obj, boolean flag) {
        this.kind = kind;
        this.flag = flag;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        boolean flag = this.flag;
        Object obj = this.target;
        // For example, kind 1 with flag true calls applyLoginFlag(true, target), so the target
        // must then be a LoginManager.
        switch (kind) {
            case 0:
                return LateralSwitcherRow.alignTeamsWrapperAction(flag, (LateralSwitcherRow) obj);
            default:
                return LoginManager.applyLoginFlag(flag, (LoginManager) obj);
        }
    }
}
