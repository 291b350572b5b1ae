/*
 * Bundles a selector, a bound object and a ComponentView into one Function1. Each branch passes
 * both captured values plus the call-time argument to a static helper. The argument's type depends
 * on the branch: a Float for selectors 0, 2 and the default, ViewportMetrics for 1, and Tap for 3.
 * The bound and view fields are cast per branch, so their runtime types must match the selector
 * chosen at construction.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.cardstack.CardStackSection;
import com.calbeza.gen6.data.TopicStem;
import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ViewportMetrics;
import com.calbeza.mainmodule.WebHistoryController;
import com.calbeza.membersmenumodule.MembersMenuItem3;
import com.calbeza.racingnavbar.MeetingRaces;

import cards.CardRow;

public final class BoundCallback implements kotlin.jvm.functions.Function1 {
    public final int selector;
    public final Object bound;
    public final com.calbeza.gen6.ui.ComponentView view;

    /**
     * Here the selector comes first and the bound object last, unlike the single-target wrappers,
     * which take the target first and the selector second.
     */
    public BoundCallback(int i, ComponentView componentView, Object obj) {
        this.selector = i;
        this.bound = obj;
        this.view = componentView;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.selector) {
            case 0: {
                AtoZClassificationItem item = (AtoZClassificationItem) this.bound;
                return AtoZMenuView3.collapseItemAt2(item, (AtoZMenuView3) this.view, ((Float) obj).floatValue());
            }
            case 1: {
                CardRow row = (CardRow) this.bound;
                ViewportMetrics it = (ViewportMetrics) obj;
                CardStackSection target = (CardStackSection) this.view;
                return CardStackSection.layoutRow(row, target, it);
            }
            case 2: {
                float floatValue = ((Float) obj).floatValue();
                WebHistoryController controller = (WebHistoryController) this.bound;
                // This branch passes the view field uncast, so any ComponentView is accepted.
                ComponentView child = this.view;
                return WebHistoryController.setViewAlpha(controller, child, floatValue);
            }
            case 3: {
                Tap tap = (Tap) obj;
                TopicStem topicStem = (TopicStem) this.bound;
                MembersMenuItem3 item = (MembersMenuItem3) this.view;
                return MembersMenuItem3.onItemTapped(topicStem, item, tap);
            }
            default: {
                float floatValue2 = ((Float) obj).floatValue();
                MeetingRaces.Race race = (MeetingRaces.Race) this.bound;
                // Since the field is declared as ComponentView, the object stored here must be
                // both a ComponentView and a MeetingRaces.Race for this cast to succeed.
                MeetingRaces.Race other = (MeetingRaces.Race) this.view;
                return MeetingRaces.setRaceTextFormats(race, other, floatValue2);
            }
        }
    }
}
