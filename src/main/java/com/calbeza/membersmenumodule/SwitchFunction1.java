/*
 * Tap callback over an offer card that passes the tap either to a PromoOfferView helper or to a
 * ReferFriendOfferView helper.
 */
package com.calbeza.membersmenumodule;

import com.calbeza.gen6.ui.Tap;

import kotlin.jvm.functions.Function1;

public final class SwitchFunction1 implements Function1 {

    public final AbstractOfferCard card;

    public final int classId;

    public SwitchFunction1(AbstractOfferCard abstractOfferCard, int i) {
        this.classId = i;
        this.card = abstractOfferCard;
    }

    @Override
    public final Object invoke(Object obj) {
        // The card must be a PromoOfferView for classId 0 and a ReferFriendOfferView otherwise, or
        // the cast throws.
        switch (this.classId) {
            case 0:
                return PromoOfferView.promoCard_delegate$lambda$9((PromoOfferView) this.card, (Tap) obj);
            default:
                return ReferFriendOfferView.closeAction$lambda$2((ReferFriendOfferView) this.card, (Tap) obj);
        }
    }
}
