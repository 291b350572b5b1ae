/*
 * Captures three objects and a kind, then on invoke hands all three to one of four static methods,
 * so a three-argument call can be deferred as a Function0. The constructor order is first, kind,
 * second, third. Each branch casts the fields to its target's types, so a wrong set for a kind
 * fails with ClassCastException.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.formlib.FieldDataReadOnly;
import com.calbeza.formlib.FormField;
import com.calbeza.formlib.FormUtils;
import com.calbeza.gen6.data.TopicStem;
import com.calbeza.openaccountmodule.OnboardingScreen;
import com.calbeza.openaccountmodule.SpinHostView;
import com.calbeza.racingnavbar.TopRacesNavBar;

import kotlin.jvm.functions.Function0;

public final class QuadForwardFunction0 implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public QuadForwardFunction0(Object first, int kind, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                TopicStem topic = (TopicStem) this.third;
                return AtoZMenu.selectPopularItemWrap((AtoZMenu) this.first, (AtoZClassificationItem) this.second, topic);
            case 1:
                FieldDataReadOnly model = (FieldDataReadOnly) this.second;
                // The form field, its read-only model and the FormUtils instance are passed in
                // field order: first, second, third.
                return FormUtils.bindField((FormField) this.first, model, (FormUtils) this.third);
            case 2:
                Function0 callback = (Function0) this.third;
                // Kind 2 passes along a Function0 taken from third without invoking it here.
                return OnboardingScreen.callDismissSpinner((SpinHostView) this.first, (OnboardingScreen) this.second, callback);
            default:
                TopRacesNavBar.TopRace race = (TopRacesNavBar.TopRace) this.second;
                TopRacesNavBar.TopRace now = (TopRacesNavBar.TopRace) this.third;
                // Any kind other than 0 to 2 is treated as a race update with two TopRace values.
                return TopRacesNavBar.updateActiveRaces((TopRacesNavBar) this.first, race, now);
        }
    }
}
