/*
 * Lazily produces one object from the captured Context, picked by selector among six branches.
 * Four branches build views, one asks Play services for a fused location client, and the default
 * calls a static factory. Each invoke repeats the work, so a caller that needs a single instance
 * must keep the result.
 */
package app.lambdas;

import android.content.Context;

import com.calbeza.footermodule.FooterItem;
import com.calbeza.footermodule.FooterView;
import com.calbeza.footermodule.FooterView2;
import com.calbeza.gen6.ui.TextFieldView;
import com.calbeza.gen6.ui.ValidatedScrollView;
import com.calbeza.openaccountmodule.OpenAccountUsernameField;
import com.calbeza.openaccountmodule.OpenAccountView2;
import com.calbeza.sportsbook.locale.footermodule.ImageTextFooterView;
import com.google.android.gms.location.LocationServices;

import kotlin.jvm.functions.Function0;

/**
 * Function0 that builds an object from the captured {@code context}, chosen by
 * {@code selector}. Unused static field reads initialize the field's class first.
 */
public final class ContextSupplier implements Function0 {
    public final Context context;
    /**
     * Values 0 to 4 select listed branches. Every other value, negatives included, reaches
     * ImageTextFooterView.create.
     */
    public final int selector;

    public ContextSupplier(Context context, int selector) {
        this.context = context;
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0: {
                RacePanel.Styles styles = RacePanel.Styles;
                return new ValidatedScrollView(context);
            }

            case 1: {
                int stable = FooterView.FooterAccordion.$stable;
                return new FooterView.FooterAccordion.Container(context);
            }

            case 2: {
                FooterView2.Companion companion = FooterView2.Companion;
                return new FooterItem(context);
            }

            case 3: {
                int stable = OpenAccountUsernameField.$stable;
                return new TextFieldView(context);
            }

            case 4: {
                OpenAccountView2.Companion companion = OpenAccountView2.Companion;
                // This is the one branch that gives a location client rather than a view. Callers
                // casting the result must match it to the selector they supplied.
                return LocationServices.getFusedLocationProviderClient(context);
            }

            default:
                return ImageTextFooterView.create(context);
        }
    }
}
