/*
 * Holding no state but kind, it passes the argument alone to one of three static helpers. Kind 0
 * gives a LayoutView to AtoZMenuView.ignoreAnyView, 1 a String to
 * RegulatoryHeaderView.labelWithColon, and any other kind a Tap to
 * ReloadScreenshotCapturer.ignoreTabEvent.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.headermodule.regulatoryheader.RegulatoryHeaderView;
import com.calbeza.mainmodule.reload.ReloadScreenshotCapturer;

import kotlin.jvm.functions.Function1;

public final class SwitchFunction1 implements Function1 {
    public final int kind;

    public SwitchFunction1(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (kind) {
            case 0:
                return AtoZMenuView.ignoreAnyView((LayoutView) p1);
            case 1:
                return RegulatoryHeaderView.labelWithColon((String) p1);
            default:
                return ReloadScreenshotCapturer.ignoreTabEvent((Tap) p1);
        }
    }
}
