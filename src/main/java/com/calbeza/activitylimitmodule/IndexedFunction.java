/*
 * Holds only an index and no target, so each case calls a static helper with just the argument:
 * bytes, a Float for either easing curve, a Tap, or a String.
 */
package com.calbeza.activitylimitmodule;

import com.calbeza.gen6.ui.ExponentialEasings;
import com.calbeza.gen6.ui.QuartEasing;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.membersmenumodule.MembersMenuHeaderView;
import com.calbeza.membersmenumodule.ReferFriendItem;

import kotlin.jvm.functions.Function1;

/* Dispatches to one of several static callbacks, chosen by index. */
public final class IndexedFunction implements Function1 {
    /**
     * Values 0 to 3 are explicit; anything else reaches the ReferFriendItem case and must receive
     * a String.
     */
    public final int index;

    public IndexedFunction(int i) {
        this.index = i;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.index) {
            case 0:
                return ActivityLimitManager.logRawResponse((byte[]) obj);
            case 1:
                return ExponentialEasings.easeInOutQuad((Float) obj);
            case 2:
                return QuartEasing.easeOut((Float) obj);
            case 3:
                return MembersMenuHeaderView.handleCloseTap((Tap) obj);
            default:
                return ReferFriendItem.handleShareContentError((String) obj);
        }
    }
}
