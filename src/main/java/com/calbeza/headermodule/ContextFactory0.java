/*
 * Builds one of several views or objects from the stored Context when invoked, with i choosing
 * which; constructor cases make a fresh instance on each call.
 */
package com.calbeza.headermodule;

import android.content.Context;

import com.calbeza.gen6.ui.AutosizeTextView;
import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.membersmenumodule.ListItemGamingWidget;
import com.calbeza.gen6.ui.StemLabel;
import com.calbeza.gen6.util.ModuleId;

import kotlin.jvm.functions.Function0;

public final class ContextFactory0 implements Function0 {

    public final int i;
    public final Context x;

    public ContextFactory0(Context context, int i) {
        this.i = i;
        this.x = context;
    }

    @Override
    public final Object invoke() {
        Context context = this.x;
        // Values 0–3 have their own case; any other i, negatives included, builds a StemLabel.
        switch (i) {
            case 0:

                return new HeaderView(context);
            case 1:
                return ListItemGamingWidget.createRepository(context);
            case 2:

                return new LayoutView(context);
            case 3:

                return new AutosizeTextView(context);
        }

        StemLabel headerText = new StemLabel(context);
        // The label is tagged with the footer module id before it is returned, so callers receive
        // it already configured.
        headerText.setModuleName(ModuleId.FooterModule);
        return headerText;
    }


}
