/*
 * A one-argument function that binds a target and an extra object ahead of time. When called with
 * the remaining argument, it forwards all three to one static handler picked by mode. The
 * argument's type differs per mode: Float, byte array, int array, Tap, GlobalAlertsResponse or
 * String. Each instance therefore accepts only what its mode expects.
 */
package com.calbeza.atozmenumodule;

import android.content.Context;

import com.calbeza.formlib.FormSupport;
import com.calbeza.gen6.data.DataNode;
import com.calbeza.gen6.net.HttpLoader;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.geolocationmodule.GeolocationService;
import com.calbeza.lateralswitcher.LateralSwitcherItem2;
import com.calbeza.membersmenumodule.AlertsSection;
import com.calbeza.pushnotificationslib.AlertsAPI;
import com.calbeza.pushnotificationslib.GlobalAlertsResponse;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class MultiSourceCallback implements Function1 {
    public final int mode;
    public final Object target;
    public final Object extra;

    /**
     * Unlike the other callbacks here, mode comes first, followed by target and extra.
     */
    public MultiSourceCallback(int i, Object object, Object object2) {
        this.mode = i;
        this.target = object;
        this.extra = object2;
    }

    @Override
    public final Object invoke(Object p1) {
        // Casting null succeeds, so whether a null argument is accepted is up to the handler. A
        // non-null value of the wrong class throws ClassCastException here.
        switch (this.mode) {
            case 0: {
                return AtoZMenu.dimOtherItemsAlpha((AtoZMenu) this.target, (AtoZClassificationItem) this.extra, (Float) p1);
            }
            case 1: {
                return FormSupport.onFieldsChanged((FormSupport) this.target, (List) this.extra, (byte[]) p1);
            }
            case 2: {
                return GeolocationService.locationPermissionResult((GeolocationService) this.target, (Context) this.extra, (int[]) p1);
            }
            case 3: {
                return LateralSwitcherItem2.forwardTapToggle((LateralSwitcherItem2) this.target, (DataNode) this.extra, (Tap) p1);
            }
            case 4: {
                return AlertsSection.onAlertsResponse((AlertsSection) this.target, (Function0) this.extra, (GlobalAlertsResponse) p1);
            }
        }
        // Any mode outside 0 to 4 treats the target as an HttpLoader, the extra as a Function1 and
        // the argument as a String.
        return AlertsAPI.requestGlobalAlerts((HttpLoader) this.target, (Function1) this.extra, (String) p1);
    }
}
