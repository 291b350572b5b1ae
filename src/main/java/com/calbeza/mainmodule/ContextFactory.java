/*
 * Builds a view from the stored Context on every invoke. classId 0 yields a new SportsCard and any
 * other value yields a new ChangeMeetingView.Nib. Nothing is cached, so a caller that needs a
 * single instance must keep the result itself.
 */
package com.calbeza.mainmodule;

import android.content.Context;

import com.calbeza.racingswitcher.ChangeMeetingView;

import kotlin.jvm.functions.Function0;

public final class ContextFactory implements Function0 {
    public final int classId;
    public final Context context;

    public ContextFactory(Context context, int classId) {
        this.classId = classId;
        this.context = context;
    }

    // The field reads only make sure the owning classes are initialised.
    @Override
    public final Object invoke() {
        Context context = this.context;
        switch (this.classId) {
            case 0:
                {
                    int stable = MainModule.$stable;
                    return new SportsCard(context);
                }
            // Reached by every classId other than 0, not only by 1.
            default:
                {
                    int stable = ChangeMeetingView.$stable;
                    return new ChangeMeetingView.Nib(context);
                }
        }
    }
}
