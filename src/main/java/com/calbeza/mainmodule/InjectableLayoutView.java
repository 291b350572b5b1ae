/*
 * Abstract view base that, unless in edit mode, binds itself once at construction as a HomeCard
 * through the ContentBinder from generatedComponent.
 */
package com.calbeza.mainmodule;

import android.content.Context;

public abstract class InjectableLayoutView extends WebHistoryController {
    private boolean injected;

    public InjectableLayoutView(Context context) {
        super(context);

        if (!isInEditMode()) {
            injectOnce();
        }
    }

    @Override
    public final void injectOnce() {
        // The flag turns repeat calls into no-ops; the cast requires a HomeCard instance.
        if (!this.injected) {
            this.injected = true;

            ((ContentBinder) generatedComponent()).bind((HomeCard) this);
        }
    }
}
