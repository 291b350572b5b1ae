/*
 * A zero-argument Kotlin function that runs one of two CardStack operations when invoked: applying
 * a dim view under a String key, or swapping a card with a snapshot view. The constructor used
 * fixes which operation runs. The two constructors differ in parameter order and in what they
 * store in extra.
 */
package com.calbeza.cardstack;

import com.calbeza.gen6.ui.LayoutNode;

import kotlin.jvm.functions.Function0;

public final class ThunkFunction0 implements Function0 {
    public final int kind;
    public final CardStack owner;
    public final Card first;
    public final Object data;
    // Holds a CardStack.DimView for kind 0 and a Card otherwise.
    public final LayoutNode extra;

    /**
     * Sets kind 1, the snapshot swap; parameter order Card then CardStack tells this overload
     * apart from the other.
     */
    public ThunkFunction0(Card first, CardStack owner, SnapshotCardView data, Card extra) {
        this.kind = 1;
        this.first = first;
        this.owner = owner;
        this.data = data;
        this.extra = extra;
    }

    /**
     * Sets kind 0, the dim view, which is applied to owner and first under the given key.
     */
    public ThunkFunction0(CardStack owner, Card first, String data, CardStack.DimView extra) {
        this.kind = 0;
        this.owner = owner;
        this.first = first;
        this.data = data;
        this.extra = extra;
    }

    @Override
    public final Object invoke() {
        // The constructors only ever set 0 or 1, so the default branch always means the snapshot
        // swap.
        switch (this.kind) {
            case 0: {
                String key = (String) this.data;
                CardStack.DimView dimView = (CardStack.DimView) this.extra;
                return CardStack.applyDimView(this.owner, this.first, key, dimView);
            }
            default: {
                SnapshotCardView view = (SnapshotCardView) this.data;
                // first is passed before owner, and extra is cast back to the Card it holds for
                // this kind.
                return CardStack.swapWithSnapshot(this.first, this.owner, view, (Card) this.extra);
            }
        }
    }
}
