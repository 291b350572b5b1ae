/*
 * Returns a default value chosen by kind, with no captured target, so each result depends only on
 * kind and on the static members it calls. Kinds 0, 1 and 11 give the float 1.0, and kinds 4, 10,
 * 13 and 14 give 0.0. Kinds 3 and 7 give Unit, and kinds 2, 5, 6, 9 and 12 return the results of
 * static style and format getters. Kind 8 returns the push notifications companion's
 * openSettingsAction result, and any other kind returns the content router's defaultRandom result.
 */
package com.calbeza.lateralswitcher;

import com.calbeza.membersmenumodule.MembersMenuBar;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.routing.CloudflareContentRouter;

public final class DefaultValueSupplier implements Function0 {
    public final int kind;

    public DefaultValueSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        // Negative kinds and kinds above 14 reach the default branch, so for example kind 20
        // yields the router's defaultRandom result rather than a float.
        switch (kind) {
            case 0:
                int maxIndicatorDots = SelectionIndicatorView.MAX_INDICATOR_DOTS;
                // The float is boxed, so a caller reading it as a number must cast the Object to
                // Float before unboxing.
                return Float.valueOf(1.0f);
            case 1:
                LateralSwitcher2.Companion companion = LateralSwitcher2.Companion;
                return Float.valueOf(1.0f);
            case 2:
                return com.calbeza.mainmodule.TextStyles.buildBoldCenterAlt();
            case 3:
                // Unit is returned where the caller needs a completed call but no meaningful
                // value.
                return Unit.INSTANCE;
            case 4:
                int maxVisibleItems = com.calbeza.mainmodule.SiteSearchCard.MAX_VISIBLE_ITEMS;
                return Float.valueOf(0.0f);
            case 5:
                return com.calbeza.membersmenumodule.MembersMenuView2.labelStyleSupplier();
            case 6:
                return MembersMenuBar.getBoldFormat();
            case 7:
                com.calbeza.openaccountmodule.OpenAccountCheckItem.OpenAccountCheckItemCompanion openAccountCheckItemCompanion = com.calbeza.openaccountmodule.OpenAccountCheckItem.companion;
                return Unit.INSTANCE;
            case 8:
                // This is the only branch that reaches into the push notifications module.
                return com.calbeza.pushnotificationslib.PushNotificationsManager.Companion.openSettingsAction();
            case 9:
                return com.calbeza.quickdepositmodule.QuickDepositView2.createCenteredSmallBoldFormat();
            case 10:
                com.calbeza.racingnavbar.MeetingRaces.TextStyles textStyles = com.calbeza.racingnavbar.MeetingRaces.textStyles;
                return Float.valueOf(0.0f);
            case 11:
                int maxSpan = com.calbeza.racingswitcher.UnderlinedHeadingView.MAX_SPAN;
                return Float.valueOf(1.0f);
            case 12:
                return com.calbeza.sportsbook.locale.footermodule.FooterTextStyles.getWrapCenterStyle();
            case 13:
                int spacing = com.calbeza.startupmodule.NotificationsSetupView.SPACING;
                return Float.valueOf(0.0f);
            case 14:
                int defaultSpacing = com.calbeza.tabbarmodule.hint.HintBubble.defaultSpacing;
                return Float.valueOf(0.0f);
            default:
                return CloudflareContentRouter.defaultRandom();
        }
    }
}
