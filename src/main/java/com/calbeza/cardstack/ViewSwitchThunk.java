/*
 * A zero-argument function that, by kind, either lays out a StemContainerView or refreshes a
 * CardStackSection held as the owner.
 */
package com.calbeza.cardstack;

import com.calbeza.gen6.ui.LayoutView;

import kotlin.jvm.functions.Function0;

public final class ViewSwitchThunk implements Function0 {
    public final int kind;
    public final LayoutView owner;

    public ViewSwitchThunk(LayoutView layoutView, int i) {
        this.kind = i;
        this.owner = layoutView;
    }

    @Override
    public final Object invoke() {
        Object inPlayCard;
        // Kind 0 selects layoutStem. Any other kind, including negative ones, casts the owner to
        // CardStackSection.
        switch (this.kind) {
            case 0:
                inPlayCard = StemContainerView.layoutStem((StemContainerView) this.owner);
                break;
            default:
                inPlayCard = CardStackSection.refreshSection((CardStackSection) this.owner);
                break;
        }
        return inPlayCard;
    }
}
