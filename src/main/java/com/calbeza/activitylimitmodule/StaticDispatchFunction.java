/*
 * Same target-less pattern as IndexedFunction: invoke casts the single argument to the type that
 * the index's case expects, passes it to one static helper, and returns that helper's result.
 */
package com.calbeza.activitylimitmodule;

import app.routing.CloudflareContentRouter;

import com.calbeza.gen6.ui.BounceEasing;
import com.calbeza.gen6.ui.Easing;
import com.calbeza.gen6.util.PreferenceKey;
import com.calbeza.mainmodule.BreachLimitSubmitter;
import com.calbeza.mainmodule.MainModule;
import com.calbeza.membersmenumodule.OffersManager;

import kotlin.jvm.functions.Function1;

/* Dispatches to one of several static callbacks, chosen by index. */
public final class StaticDispatchFunction implements Function1 {
    /**
     * Cases 0 to 5 are explicit; every other value, negatives included, reaches the preference
     * read and needs a PreferenceKey argument.
     */
    public final int index;

    public StaticDispatchFunction(int i) {
        this.index = i;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.index) {
            case 0:
                return RealityCheckTimer.invoke$lambda$1((byte[]) obj);
            case 1:
                return BounceEasing.easeInOut((Float) obj);
            case 2:
                return Easing.easeOut((Float) obj);
            case 3:
                return BreachLimitSubmitter.onSetLimitBreachesError$lambda$1$lambda$0((String) obj);
            case 4:
                return MainModule.dropUrl((String) obj);
            case 5:
                return OffersManager.OffersApi.onHideErrorIgnored((String) obj);
            default:
                return CloudflareContentRouter.readPreference((PreferenceKey) obj);
        }
    }
}
