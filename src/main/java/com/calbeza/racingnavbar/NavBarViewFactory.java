/*
 * Creates a view from the stored Context: selector 0 gives a new AutosizeTextView and any other
 * value gives a new ShareCardView. The selector is fixed at construction, so one instance always
 * yields the same view type, but it builds a new object on every call.
 */
package com.calbeza.racingnavbar;

import android.content.Context;

import com.calbeza.gen6.ui.AutosizeTextView;
import com.calbeza.racingswitcher.SwitcherCard;
import com.calbeza.sharemodule.ShareCardView;

import kotlin.jvm.functions.Function0;

/**
 * Creates one of several views, chosen by {@code selector}.
 */
public final class NavBarViewFactory implements Function0 {

    public final int selector;
    public final Context context;

    public NavBarViewFactory(Context context, int selector) {
        this.selector = selector;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        final Context context = this.context;
        // Selector 1 and every other non-zero value, negatives included, fall to the default
        // branch.
        switch (selector) {
            case 0:
                {
                    int defaultValue = NavBarItemView.Defaults.VALUE;
                    return new AutosizeTextView(context);
                }

            default:
                {
                    SwitcherCard.Companion companion = SwitcherCard.Companion;
                    return new ShareCardView(context);
                }

        }
    }
}
