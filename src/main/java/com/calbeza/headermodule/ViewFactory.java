/*
 * Creates a new view from the stored Context on each invoke, with i picking a header, footer,
 * layout view or StemRenderer, and any other value an AutosizeTextView.
 */
package com.calbeza.headermodule;

import android.content.Context;

import com.calbeza.footermodule.FooterView;
import com.calbeza.gen6.ui.AutosizeTextView;
import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.gen6.ui.StemRenderer;

import kotlin.jvm.functions.Function0;

public final class ViewFactory implements Function0 {

    public final int i;
    public final Context x;

    public ViewFactory(Context context, int i) {
        this.i = i;
        this.x = context;
    }

    @Override
    public final Object invoke() {
        Context context = this.x;
        // Only 0–3 are matched; a negative or larger i falls through to AutosizeTextView.
        switch (i) {
            case 0:

                return new HeaderView(context);
            case 1:

                return new FooterView(context);
            case 2:

                return new LayoutView(context);
            case 3:

                return new StemRenderer<>(context);
        }


        return new AutosizeTextView(context);
    }


}
