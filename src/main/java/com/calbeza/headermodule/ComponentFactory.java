package com.calbeza.headermodule;

import android.content.Context;

import com.calbeza.gen6.ui.StemTextView;
import com.calbeza.membersmenumodule.MembersMenuModule;

import kotlin.jvm.functions.Function0;

public final class ComponentFactory implements Function0 {

    public final int i;
    public final Context x;

    public ComponentFactory(Context context, int i) {
        this.i = i;
        this.x = context;
    }

    @Override
    public final Object invoke() {
        Context context = this.x;
        // i of 0 builds a MembersMenuModule, and every other value a StemTextView. A new view is
        // created on each call.
        switch (i) {
            case 0:

                return new MembersMenuModule(context);
        }


        return new StemTextView(context);
    }


}
