/*
 * Abstract view base that injects itself once at construction, outside edit mode, by passing
 * itself as an InPlayCard to the InPlayCardListener from generatedComponent.
 */
package com.calbeza.mainmodule;

import android.content.Context;

public abstract class InjectableHostView extends WebHistoryController {
    private boolean injected;

    public InjectableHostView(Context context) {
        super(context);

        if (!isInEditMode()) {
            injectOnce();
        }
    }

    @Override
    public final void injectOnce() {
        // The flag turns repeat calls into no-ops; the cast requires an InPlayCard instance.
        if (!this.injected) {
            this.injected = true;

            ((InPlayCardListener) generatedComponent()).handle((InPlayCard) this);
        }
    }
}
