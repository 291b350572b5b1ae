/*
 * Creates a view on demand from the stored Context, choosing by kind. Kind 0 constructs a new
 * ClearButtonView and kind 1 a new LayoutView on each call. Any other value hands the Context to
 * the footer style factory, which produces the link text view.
 */
package com.calbeza.atozmenumodule;

import android.content.Context;

import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.openaccountmodule.OpenAccountPage;
import com.calbeza.sportsbook.locale.footermodule.FooterTextStyles;

import kotlin.jvm.functions.Function0;

public final class ContextFactoryFunction0B implements Function0 {
    public final int kind;
    public final Context context;

    public ContextFactoryFunction0B(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        Context context = this.context;
        switch (kind) {
            case 0:
                AtoZMenu.Companion companion = AtoZMenu.Companion;
                return new ClearButtonView(context);
            case 1:
                int contentPadding = OpenAccountPage.CONTENT_PADDING;
                return new LayoutView(context);
            default:
                return FooterTextStyles.StyleFactory.LinkFooterView.createLinkText(context);
        }
    }
}
