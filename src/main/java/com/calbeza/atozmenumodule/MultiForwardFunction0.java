/*
 * Stores a kind and two objects and, on invoke, casts the pair to the types one of six actions
 * needs, then runs that action. Kind 0 triggers a layout pass on two views. Kinds 1 to 4 and the
 * default forward the pair to a static helper and return its result.
 */
package com.calbeza.atozmenumodule;

import android.content.Context;

import com.calbeza.cardstack.OffersCard;
import com.calbeza.footermodule.FooterView;
import com.calbeza.footermodule.Hyperlink;
import com.calbeza.formlib.FieldWrapper;
import com.calbeza.formlib.FormUtils;
import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.lateralswitcher.LateralSwitcherIconView;
import com.calbeza.loginmodule.LogoutModal;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MultiForwardFunction0 implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;

    public MultiForwardFunction0(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0:
                int maxItems = AtoZMenuView3.MAX_ITEMS;
                ((ComponentView) first).onLayoutPass();
                ((ComponentView) second).onLayoutPass();
                // The first view's pass runs before the second's; Unit is the result for this
                // case.
                return Unit.INSTANCE;
            case 1:
                return OffersCard.launchGameOnCard((String) first, (OffersCard) second);
            case 2:
                Hyperlink hyperlink = (Hyperlink) second;
                // The hyperlink held in second is cast before the call and given as the second
                // parameter.
                return FooterView.HyperlinkText.applyHyperlink((FooterView.HyperlinkText) first, hyperlink);
            case 3:
                FieldWrapper wrapper = (FieldWrapper) second;
                return FormUtils.resetField((FormUtils) first, wrapper);
            case 4:
                return LateralSwitcherIconView.createMapAdvantageIcon((LateralSwitcherIconView) first, (Context) second);
            default:
                // Any kind other than 0 to 4 ends here, expecting a PhoneLinkText and a Context.
                return LogoutModal.PhoneLinkText.createPhoneLink((LogoutModal.PhoneLinkText) first, (Context) second);
        }
    }
}
