/*
 * Callback whose argument type depends on classId: a Float, a Tap, or a String that is combined
 * with a TopicStem target.
 */
package com.calbeza.membersmenumodule;

import com.calbeza.gen6.data.TopicStem;
import com.calbeza.gen6.ui.Tap;

import kotlin.jvm.functions.Function1;

public final class Stem implements Function1 {

    public final Object target;

    public final int classId;

    public Stem(Object obj, int i) {
        this.classId = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        // The target must be a ValueProgressView.PercentLabelView for 0, a MembersMenuHintView for
        // 1, and a TopicStem for any other value.
        switch (this.classId) {
            case 0:
                return ValueProgressView.PercentLabelView.onPercentChange_delegate$lambda$0((ValueProgressView.PercentLabelView) this.target, ((Float) obj).floatValue());
            case 1:
                return MembersMenuPanel.MembersMenuHintView.onTapHandler$lambda$5((MembersMenuPanel.MembersMenuHintView) this.target, (Tap) obj);
            default:
                return ReferFriendOfferView.fillDateTime((TopicStem) this.target, (String) obj);
        }
    }
}
