/*
 * Holds a view group, an owner view and a payload, and runs one of two actions as a Kotlin
 * Function0. Kind 0 passes them as a validated scroll view, an info popup and a layout view to
 * clampBodyHeight. Any other kind passes them as share card content, a share card and share
 * content to captureAndShareCallback.
 */
package com.calbeza.openaccountmodule;

import android.view.ViewGroup;

import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.gen6.ui.ValidatedScrollView;
import com.calbeza.sharemodule.ShareCardContentView;
import com.calbeza.sharemodule.ShareCardView;
import com.calbeza.sharemodule.ShareModule;

import kotlin.jvm.functions.Function0;

public final class OpenAccountShareAction implements Function0 {
    public final int kind;
    public final ViewGroup group;
    public final LayoutView owner;
    public final Object payload;

    @Override // kotlin.jvm.functions.Function0
            public final java.lang.Object invoke() {
        if (this.kind == 0) {
            return InfoPopupView.clampBodyHeight((ValidatedScrollView) this.group, (InfoPopupView) this.owner, (LayoutView) this.payload);
        }
        return ShareCardView.captureAndShareCallback((ShareCardContentView) this.group, (ShareCardView) this.owner, (ShareModule.ShareContent) this.payload);
    }

    /**
     * The group, owner and payload must match the casts that kind expects, or invoke throws
     * ClassCastException.
     */
    public OpenAccountShareAction(ViewGroup viewGroup, LayoutView layoutView, Object obj2, int kind) {
        this.kind = kind;
        this.group = viewGroup;
        this.owner = layoutView;
        this.payload = obj2;
    }
}
