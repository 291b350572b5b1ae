/*
 * Creates a view from the stored Context on every invoke. classId 0 gives a new InPlayCard, 1
 * gives a new StemTextView after touching TopRacesNavBar.Companion, and any other id returns the
 * result of RacingSwitcherView3.createScrollerBridge(context).
 */
package com.calbeza.mainmodule;

import android.content.Context;

import com.calbeza.gen6.ui.StemTextView;
import com.calbeza.racingnavbar.TopRacesNavBar;
import com.calbeza.racingswitcher.RacingSwitcherView3;

import kotlin.jvm.functions.Function0;

public final class ViewFactory implements Function0 {
    public final int classId;
    public final Context context;

    public ViewFactory(Context context, int classId) {
        this.classId = classId;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        Context context = this.context;
        int i = this.classId;
        if (i == 0) {
            // Reads the static field so the class is initialised.
            int stable = MainModule.$stable;
            return new InPlayCard(context);
        }
        // The test is inverted, so ids other than 0 and 1 take this branch and only 1 continues
        // below.
        if (i != 1) {
            return RacingSwitcherView3.createScrollerBridge(context);
        }
        // Reading the companion forces TopRacesNavBar to initialise before the text view is built.
        TopRacesNavBar.Companion companion = TopRacesNavBar.Companion;
        return new StemTextView(context);
    }
}
