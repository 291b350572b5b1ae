/*
 * Supplier that either gets a result from a MembersMenuItemView helper or builds a new
 * MembersMenuView4.HeaderView on a Context.
 */
package com.calbeza.membersmenumodule;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class MembersMenuBinding0 implements Function0 {

    public final Object target;

    public final int classId;

    public MembersMenuBinding0(Object obj, int i) {
        this.classId = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        // classId 0 expects the target to be a MembersMenuItemView. Any other value expects a
        // Context and returns a new header on every call.
        switch (this.classId) {
            case 0:
                return MembersMenuItemView.bindings1$lambda$4$7((MembersMenuItemView) this.target);
            default: {
                // reads the field so that the class is initialised
                int init = MembersMenuView4.staticInit;
                return new MembersMenuView4.HeaderView((Context) this.target);
            }
        }
    }
}
