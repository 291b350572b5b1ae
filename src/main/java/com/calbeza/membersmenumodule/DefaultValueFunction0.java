/*
 * Supplier of default values chosen by classId. They come from static factories, boxed float
 * constants or a new empty list.
 */
package com.calbeza.membersmenumodule;

import java.util.ArrayList;

import com.calbeza.openaccountmodule.OpenAccountView2;
import com.calbeza.sharemodule.ShareView;
import com.calbeza.startupmodule.StartupLoadingView;

import defaults.DefaultValues;

import kotlin.jvm.functions.Function0;

public final class DefaultValueFunction0 implements Function0 {

    public final int classId;

    public DefaultValueFunction0(int i) {
        this.classId = i;
    }

    @Override
    public final Object invoke() {
        // Values 0 to 5 are separate cases. 6 or any other value returns a new mutable ArrayList,
        // so each caller gets its own list.
        switch (this.classId) {
            case 0:
                return MembersMenuView.openDepositMonkey();
            case 1:
                return OffersStemView.getDefaultStyle();
            case 2:
                return OpenAccountView2.defaultPage();
            case 3: {
                ShareView.Companion companion = ShareView.Companion;
                // Returns 0.0 after touching ShareView's companion; case 4 returns 1.0 instead.
                return Float.valueOf(0.0f);
            }
            case 4: {
                // reads the field so that the class is initialised
                int init = StartupLoadingView.staticInit;
                return Float.valueOf(1.0f);
            }
            case 5:
                return DefaultValues.create();
            default:
                return new ArrayList<>();
        }
    }
}
