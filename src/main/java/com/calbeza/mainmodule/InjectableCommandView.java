/*
 * Abstract view base that injects itself once at construction, unless in edit mode, by passing
 * itself as a RacingPage to the RacingPageListener from generatedComponent.
 */
package com.calbeza.mainmodule;

import android.content.Context;

public abstract class InjectableCommandView extends WebHistoryController {
    private boolean injected;

    public InjectableCommandView(Context context) {
        super(context);

        if (!isInEditMode()) {
            injectOnce();
        }
    }

    @Override
    public final void injectOnce() {
        // The flag turns repeat calls into no-ops; the cast requires a RacingPage instance.
        if (!this.injected) {
            this.injected = true;

            ((RacingPageListener) generatedComponent()).handle((RacingPage) this);
        }
    }
}
