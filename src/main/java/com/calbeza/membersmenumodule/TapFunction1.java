/*
 * Callback that passes a Tap to an OfferTermsPopup.InfoIcon or BiometricLoginSwitch helper, or
 * passes a String together with a TopicStem to a ReferFriendOfferView helper.
 */
package com.calbeza.membersmenumodule;

import com.calbeza.gen6.data.TopicStem;
import com.calbeza.gen6.ui.Tap;

import kotlin.jvm.functions.Function1;

public final class TapFunction1 implements Function1 {

    public final Object target;

    public final int classId;

    public TapFunction1(Object obj, int i) {
        this.classId = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        // Cases 0 and 1 expect a Tap argument. Any other classId expects a String argument and a
        // TopicStem target.
        switch (this.classId) {
            case 0:
                return OfferTermsPopup.InfoIcon.onTap_delegate$lambda$3$1((OfferTermsPopup.InfoIcon) this.target, (Tap) obj);
            case 1:
                return BiometricLoginSwitch.onSwitchTap_delegate$lambda$2((BiometricLoginSwitch) this.target, (Tap) obj);
            default:
                return ReferFriendOfferView.fillTopicText((TopicStem) this.target, (String) obj);
        }
    }
}
