/*
 * Base view that injects its own dependencies once, when it is constructed, except inside an
 * editor preview.
 */
package com.calbeza.mainmodule.tabs.mybets;

import android.content.Context;

import com.calbeza.mainmodule.WebHistoryController;

public abstract class MyBetsBaseView extends WebHistoryController {
    private boolean injected = false;

    public MyBetsBaseView(Context context) {
        super(context);
        if (!isInEditMode()) {
            injectOnce();
        }
    }

    @Override
    public final void injectOnce() {
        // The flag makes repeat calls do nothing. The cast requires this object to be a
        // MyBetsTab2.
        if (!injected) {
            injected = true;
            ((MyBetsInjector) generatedComponent()).injectInto((MyBetsTab2) this);
        }
    }
}
