/*
 * Callback that casts its argument to Tap, passes it to a MembersMenuOfferView static handler and
 * returns that result.
 */
package com.calbeza.membersmenumodule;

import com.calbeza.gen6.ui.Tap;

import kotlin.jvm.functions.Function1;

public final class ViewFunction1 implements Function1 {

    @Override
    public final Object invoke(Object obj) {
        return MembersMenuOfferView.menuOfferClickAction$lambda$9((Tap) obj);
    }
}
