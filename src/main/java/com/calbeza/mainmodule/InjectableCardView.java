/*
 * Abstract view base that, outside edit mode, injects itself once at construction by handing
 * itself as a CasinoWebsiteView to the CasinoWebsiteListener from generatedComponent.
 */
package com.calbeza.mainmodule;

import android.content.Context;

import com.calbeza.cardstack.CardStack;

public abstract class InjectableCardView extends WebHistoryController {
    private boolean injected;

    public InjectableCardView(Context context) {
        super(context);

        if (!isInEditMode()) {
            injectOnce();
        }
    }

    @Override
    public final void injectOnce() {
        // The flag turns repeat calls into no-ops; the cast requires a CasinoWebsiteView.
        if (!this.injected) {
            this.injected = true;

            ((CasinoWebsiteListener) generatedComponent()).handle((CasinoWebsiteView) this);
        }
    }
}
