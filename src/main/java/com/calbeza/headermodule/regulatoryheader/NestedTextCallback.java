/*
 * Adapts a one-argument Kotlin function call into a text transform: the argument is cast to String
 * and run through the owner's transform function.
 */
package com.calbeza.headermodule.regulatoryheader;

import kotlin.jvm.functions.Function1;

public final class NestedTextCallback implements Function1 {
    public final RegulatoryInfoView.InfoPopup.HighlightedTextView owner;

    public NestedTextCallback(RegulatoryInfoView.InfoPopup.HighlightedTextView highlightedTextView) {
        this.owner = highlightedTextView;
    }

    @Override
    public final Object invoke(Object obj) {
        String it = (String) obj;
        // The transform is looked up through the owner on each call rather than captured at
        // construction; a non-String argument fails earlier, at the cast.
        return this.owner.getTransformBy().invoke(it);
    }
}
