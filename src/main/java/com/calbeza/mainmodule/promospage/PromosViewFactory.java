/*
 * Builds a new object on each call from the stored Context. The integer given at construction
 * picks which of three types it builds. Before each one is built, a static member of a related
 * class is read.
 */
package com.calbeza.mainmodule.promospage;

import android.content.Context;

import com.calbeza.gen6.ui.ScrollLayoutView;
import com.calbeza.gen6.ui.StemRenderer;
import com.calbeza.membersmenumodule.MembersMenuModule;
import com.calbeza.racingnavbar.MeetingRaces;
import com.calbeza.racingswitcher.RacingSwitcherView2;

import kotlin.jvm.functions.Function0;

public final class PromosViewFactory implements Function0 {

    /**
     * Picks the branch in invoke. Values 0 and 1 have their own cases; any other value, negatives
     * included, goes to the default.
     */
    public final int classId;
    public final Context context;

    public PromosViewFactory(Context context, int i) {
        this.classId = i;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        int i = this.classId;
        Context context = this.context;
        // Example: classId 1 gives a new StemRenderer on the context, and classId 7 gives a new
        // ScrollLayoutView.
        switch (i) {
            case 0: {
                // reads the field so that the class is initialised
                int init = PromosPageHelper.$stable;
                return new MembersMenuModule(context);
            }
            case 1: {
                // Same pattern as case 0, here for MeetingRaces; the local is never used
                // afterwards.
                int stable = MeetingRaces.$stable;
                return new StemRenderer<>(context);
            }
            default: {
                int init = RacingSwitcherView2.$stable;
                return new ScrollLayoutView(context);
            }
        }
    }
}
