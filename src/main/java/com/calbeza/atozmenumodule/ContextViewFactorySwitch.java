/*
 * Returns a newly constructed view for the Context given at construction, with kind selecting
 * among five classes. The choices are AttributedTextField, ComponentView, ValidatedScrollView,
 * AutosizeTextView, or StemTextView for every value other than 0 to 3. The switch has no failing
 * branch, so any int is accepted as kind.
 */
package com.calbeza.atozmenumodule;

import android.content.Context;

import com.calbeza.gen6.ui.AttributedTextField;
import com.calbeza.gen6.ui.AutosizeTextView;
import com.calbeza.gen6.ui.CollapsibleContainer;
import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.StemTextView;
import com.calbeza.gen6.ui.ValidatedScrollView;
import com.calbeza.mainmodule.tabs.mybets.MyBetsLoginView;
import com.calbeza.openaccountmodule.OpenAccountUsernameField;
import com.calbeza.racingswitcher.NextRaceRow;

import kotlin.jvm.functions.Function0;

public final class ContextViewFactorySwitch implements Function0 {
    public final int kind;
    /**
     * Shared by every invoke; no branch checks it for null before passing it to a view
     * constructor.
     */
    public final Context context;

    public ContextViewFactorySwitch(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        Context context = this.context;
        switch (kind) {
            case 0:
                int alphaFloor = ChangeSportTooltipView.ALPHA_FLOOR;
                return new AttributedTextField(context);
            case 1:
                int defaultFlags = CollapsibleContainer.DEFAULT_FLAGS;
                return new ComponentView(context);
            case 2:
                int spacing = MyBetsLoginView.SPACING;
                return new ValidatedScrollView(context);
            case 3:
                int nibOffset = OpenAccountUsernameField.NIB_OFFSET;
                return new AutosizeTextView(context);
            default:
                int spacingLimit = NextRaceRow.SPACING_LIMIT;
                // Covers every kind outside 0 to 3, for example 4 or -1.
                return new StemTextView(context);
        }
    }
}
