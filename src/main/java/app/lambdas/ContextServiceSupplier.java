/*
 * Defers building a view or location settings client until invoke runs, using the captured Context
 * and an int selector that picks one of nine branches. Every branch except case 6 calls a
 * constructor, so repeated invokes give separate views. What case 6 returns depends on Play
 * services. Both fields are final and set once, so one instance always takes the same branch.
 */
package app.lambdas;

import android.content.Context;

import jalvedor.JalvedorView;

import com.calbeza.footermodule.FooterView;
import com.calbeza.footermodule.FooterView2;
import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.gen6.ui.PanelView;
import com.calbeza.gen6.ui.SimpleView;
import com.calbeza.lateralswitcher.FixtureScoreRow;
import com.calbeza.mainmodule.MainModule;
import com.calbeza.mainmodule.WebHistoryController;
import com.calbeza.membersmenumodule.MembersMenuView;
import com.calbeza.openaccountmodule.OpenAccountUsernameField;
import com.calbeza.openaccountmodule.OpenAccountView2;
import com.calbeza.racingswitcher.NextRaceRow;
import com.calbeza.sportsbook.locale.footermodule.ImagePopupFooterView;
import com.google.android.gms.location.LocationServices;

import kotlin.jvm.functions.Function0;

/**
 * Function0 that builds a view or service from the captured {@code context}, chosen by
 * {@code selector}. Unused static field reads initialize the field's class first.
 */
public final class ContextServiceSupplier implements Function0 {
    /**
     * Passed unchanged to every constructor and to getSettingsClient. No branch uses it in any
     * other way.
     */
    public final Context context;
    /**
     * Values 0 to 7 pick a listed branch. Any other value, negatives included, falls to the
     * default branch, which builds a FooterView.ContentView.
     */
    public final int selector;

    public ContextServiceSupplier(Context context, int selector) {
        this.context = context;
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        // Cases 0 and 5 both return a LayoutView built from the same context. They differ only in
        // which static field they read first.
        switch (selector) {
            case 0: {
                RacePanel.Styles styles = RacePanel.Styles;
                return new LayoutView(context);
            }

            case 1: {
                FooterView2.Companion companion = FooterView2.Companion;
                return new FooterView2.Heading(context);
            }

            case 2: {
                FixtureScoreRow.Styles styles = FixtureScoreRow.Styles;
                return new PanelView(context);
            }

            case 3: {
                int stable = WebHistoryController.$stable;
                return new MembersMenuView(context);
            }

            case 4: {
                int stable = MainModule.$stable;
                return new JalvedorView(context);
            }

            case 5: {
                int stable = OpenAccountUsernameField.$stable;
                return new LayoutView(context);
            }

            case 6: {
                OpenAccountView2.Companion companion = OpenAccountView2.Companion;
                // This is the only branch that returns a Google Play services client instead of a
                // view, so callers must know the selector before they cast the result.
                return LocationServices.getSettingsClient(context);
            }

            case 7: {
                int stable = NextRaceRow.$stable;
                return new SimpleView(context);
            }

            default: {
                int stable = ImagePopupFooterView.$stable;
                return new FooterView.ContentView(context);
            }
        }
    }
}
