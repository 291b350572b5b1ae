/*
 * Zero-argument callback that returns a fixed value chosen by classId. It returns text styles for
 * 0 and 4, Unit for 2, 0.0F for 3, and 1.0F for 1, 5, 6 and every other id. Each branch other than
 * 0 and 4 first reads a static field or companion of a related class, which forces that class to
 * load and initialise.
 */
package com.calbeza.mainmodule;

import com.calbeza.pushnotificationslib.PushNotificationsManager;
import com.calbeza.sitesearchmodule.SearchBarView;
import com.calbeza.sportsbook.locale.footermodule.FooterTextStyles;
import com.calbeza.startupmodule.NotificationsSetupView;
import com.calbeza.startupmodule.WelcomeDismissView;
import com.calbeza.startupmodule.WelcomeMessageView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ConstantProvider implements Function0 {
    public final int classId;

    public ConstantProvider(int classId) {
        this.classId = classId;
    }

    // The field reads only make sure the owning classes are initialised.
    @Override
    public final Object invoke() {
        switch (this.classId) {
            case 0:
                // Calls buildBoldLeft on every invoke instead of caching its result.
                return TextStyles.buildBoldLeft();
            case 1:
                {
                    int stable = SiteSearchCard.$stable;
                    // The float is autoboxed to a Float because invoke returns Object.
                    return 1.0F;
                }
            case 2:
                {
                    PushNotificationsManager.Companion companion = PushNotificationsManager.Companion;
                    return Unit.INSTANCE;
                }
            case 3:
                {
                    SearchBarView.Companion companion = SearchBarView.Companion;
                    return 0.0F;
                }
            case 4:
                return FooterTextStyles.getCenterStyle13();
            case 5:
                {
                    int stable = WelcomeDismissView.$stable;
                    return 1.0F;
                }
            case 6:
                {
                    int stable = NotificationsSetupView.$stable;
                    return 1.0F;
                }
            // Catches every classId outside 0 to 6, negatives included, so an unexpected id still
            // returns 1.0F.
            default:
                {
                    int stable = WelcomeMessageView.$stable;
                    return 1.0F;
                }
        }
    }
}
