/*
 * Holds a LayoutView plus two further captured objects, so one Function1 can call helpers that
 * need three captured values and the call-time argument. Selector 0 takes a Float argument and
 * drives AtoZMenu's item expansion, with the classification item in first and the expandable menu
 * in second. Any other selector takes a Tap and passes the topic stem in first and a String array
 * in second to LateralSwitcher2's tap handler.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.data.TopicStem;
import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.lateralswitcher.LateralSwitcher2;

public final class PairCallback implements kotlin.jvm.functions.Function1 {
    public final int selector;
    public final com.calbeza.gen6.ui.LayoutView view;
    public final Object first;
    public final Object second;

    /**
     * What first and second mean depends on the selector, so callers must supply them in the order
     * the chosen branch casts them.
     */
    public PairCallback(int i, LayoutView layoutView, Object obj, Object obj2) {
        this.selector = i;
        this.view = layoutView;
        this.first = obj;
        this.second = obj2;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.selector) {
            case 0: {
                float floatValue = ((Float) obj).floatValue();
                AtoZExpandableMenu atoZExpandableMenu = (AtoZExpandableMenu) this.second;
                AtoZClassificationItem atoZClassificationItem = (AtoZClassificationItem) this.first;
                return AtoZMenu.animateItemExpansion((AtoZMenu) this.view, atoZClassificationItem, atoZExpandableMenu, floatValue);
            }
            default: {
                Tap tap = (Tap) obj;
                return LateralSwitcher2.onSwitcherTapped((LateralSwitcher2) this.view, (TopicStem) this.first, (String[]) this.second, tap);
            }
        }
    }
}
