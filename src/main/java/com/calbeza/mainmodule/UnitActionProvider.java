/*
 * For classId 0, runs initial setup on a stored WebViewPage and returns Unit. Any other id treats
 * the target as a Context and returns a new RacingPage, so each such invoke creates a separate
 * page.
 */
package com.calbeza.mainmodule;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class UnitActionProvider implements Function0 {
    public final int classId;
    public final Object target;

    public UnitActionProvider(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Object target = this.target;
        int i = this.classId;
        if (i == 0) {
            // Reads the static field so the class is initialised.
            int stable = WebViewPage.$stable;
            ((WebViewPage) target).webViewPageInitialSetup();
            return Unit.INSTANCE;
        }
        // The static read forces MainModule to initialise before the RacingPage is constructed.
        int stable = MainModule.$stable;
        return new RacingPage((Context) target);
    }
}
