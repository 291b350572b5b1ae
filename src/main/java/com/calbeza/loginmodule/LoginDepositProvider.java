/*
 * Zero-argument callback whose body depends on which constructor built it. The LoginPanel
 * constructor sets classId to 0, and invoke then delegates to LoginPanel.createContent. The
 * MembersMenuView constructor sets classId to 1, and invoke then builds a new QuickDepositView
 * from the stored context and target.
 */
package com.calbeza.loginmodule;

import android.content.Context;

import com.calbeza.membersmenumodule.MembersMenuView;
import com.calbeza.quickdepositmodule.QuickDepositView;

import kotlin.jvm.functions.Function0;

public final class LoginDepositProvider implements Function0 {
    // Selects which of the two bodies this instance runs.
    public final int classId;
    public final Context context;
    /**
     * Holds either a LoginPanel or a MembersMenuView, and the cast in invoke must match classId.
     */
    public final Object target;

    public LoginDepositProvider(Context context, MembersMenuView target) {
        classId = 1;
        this.context = context;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Object target = this.target;
        Context context = this.context;
        switch (classId) {
            case 0:
                return LoginPanel.createContent((LoginPanel) target, context);
            // Only the constructors set classId, so this branch is reached with the value 1.
            default:
                {
                    // Touches the companion so the class is initialised.
                    MembersMenuView.Companion companion = MembersMenuView.Companion;
                    return new QuickDepositView(context, (MembersMenuView) target);
                }
        }
    }

    public LoginDepositProvider(LoginPanel target, Context context) {
        classId = 0;
        this.target = target;
        this.context = context;
    }
}
