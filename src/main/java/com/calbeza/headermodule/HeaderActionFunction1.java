/*
 * Packs three one-argument callbacks, each combining the argument with a captured view x and a
 * second object y. Case 0 refreshes a header's call to action, case 1 handles a logout tap, and
 * every other i binds a tap to the next race. The argument must be a String in case 0 and a Tap
 * otherwise, or its cast throws.
 */
package com.calbeza.headermodule;

import android.content.Context;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.StemTextView;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.membersmenumodule.LogoutMenuItem;
import com.calbeza.racingswitcher.RacingTabPage;

import kotlin.jvm.functions.Function1;

public final class HeaderActionFunction1 implements Function1 {

    public final int i;
    public final ComponentView x;
    public final Object y;

    public HeaderActionFunction1(int i, ComponentView componentView, Object obj) {
        this.i = i;
        this.x = componentView;
        this.y = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (i) {
            case 0:
                HeaderView headerView = (HeaderView) this.x;
                String str = (String) this.y;
                String str2 = (String) obj;

                // Any result of the refresh is dropped and Unit returned to meet the Function1
                // contract.
                headerView.refreshCallToAction(str, str2);
                return kotlin.Unit.INSTANCE;
            case 1:
                LogoutMenuItem logoutMenuItem = (LogoutMenuItem) this.x;
                Context context = (Context) this.y;
                Tap tap = (Tap) obj;

                return LogoutMenuItem.handleLogoutTap(logoutMenuItem, context, tap);
        }

        // Any i other than 0 or 1 lands here and needs x to be a StemTextView and y a
        // ComponentView.
        StemTextView stemTextView = (StemTextView) this.x;
        ComponentView componentView = (ComponentView) this.y;
        Tap tap2 = (Tap) obj;

        // Invoke bindNextRaceTap function
        return RacingTabPage.bindNextRaceTap(stemTextView, componentView, tap2);
    }


}
