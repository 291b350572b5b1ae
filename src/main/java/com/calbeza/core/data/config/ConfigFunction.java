/*
 * Adapts four unrelated one-argument calls to Kotlin's Function1 interface, choosing the target
 * from the integer fixed at construction. invoke casts its argument to the type that target
 * expects, so a caller must pass the matching type or get a ClassCastException.
 */
package com.calbeza.core.data.config;

import com.calbeza.footermodule.FooterView;
import com.calbeza.gen6.ui.BackEasing;
import com.calbeza.gen6.ui.UiElement;
import com.calbeza.racingnavbar.RacingNavBarView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import kotlin.jvm.functions.Function1;

// Shared single-argument callback; the index picks which target is called.
public final class ConfigFunction implements Function1 {
    /**
     * Fixed selector read by invoke on every call: 0, 1 and 2 pick a target, and any other value
     * picks the last one.
     */
    public final int functionId;

    public ConfigFunction(int functionId) {
        this.functionId = functionId;
    }

    @Override
    public final Object invoke(Object o) {
        switch (functionId) {
            case 0:
                return FirebaseConfig.configureSettings((FirebaseRemoteConfigSettings.Builder) o);
            case 1:
                return FooterView.Companion.handleText((String) o);
            case 2:
                return BackEasing.ease((Float) o);
            // Negative ids and any id above 2 also land here.
            default:
                return RacingNavBarView.handleElement((UiElement) o);
        }
    }
}
