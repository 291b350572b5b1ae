/*
 * Adapts a one-argument Kotlin function call into a text transform for a label, casting the
 * argument to String first.
 */
package com.calbeza.headermodule.regulatoryheader;

import kotlin.jvm.functions.Function1;

public final class RegulatoryTextCallback implements Function1 {
    public final HighlightedTextLabel owner;

    public RegulatoryTextCallback(HighlightedTextLabel highlightedTextLabel) {
        this.owner = highlightedTextLabel;
    }

    @Override
    public final Object invoke(Object obj) {
        String it = (String) obj;
        // The owner's transform is fetched fresh on every invocation, and its result is returned
        // unchanged to the caller.
        return this.owner.getTransformBy().invoke(it);
    }
}
