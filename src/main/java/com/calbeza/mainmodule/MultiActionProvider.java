/*
 * Runs one of four actions on the stored target, chosen by classId. 0 runs the WebPageView's
 * initial setup and returns Unit, 1 runs ManifestHolder.runDeferredAction, 2 runs
 * FooterHost.DefaultImpls.onWebviewDrawn, and any other value runs HomeCard.refreshHeaderLayout.
 */
package com.calbeza.mainmodule;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MultiActionProvider implements Function0 {
    public final int classId;
    public final Object target;

    public MultiActionProvider(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Object target = this.target;
        int i = this.classId;
        if (i == 0) {
            // Reads the static field so the class is initialised.
            int stable = WebPageView.$stable;
            ((WebPageView) target).webPageInitialSetup();
            // Unit is returned explicitly because invoke must yield an Object.
            return Unit.INSTANCE;
        }
        if (i == 1) {
            return ManifestHolder.runDeferredAction((ManifestHolder) target);
        }
        // The test is inverted, so ids other than 0, 1 and 2 go to HomeCard and only 2 falls
        // through to FooterHost.
        if (i != 2) {
            return HomeCard.refreshHeaderLayout((HomeCard) target);
        }
        return FooterHost.DefaultImpls.onWebviewDrawn((FooterHost) target);
    }
}
