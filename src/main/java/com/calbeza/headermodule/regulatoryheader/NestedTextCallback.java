package com.calbeza.headermodule.regulatoryheader;

import kotlin.jvm.functions.Function1;

/**
 * Works like RegulatoryTextCallback, but targets the nested Section.HighlightedTextView.
 */
public final class NestedTextCallback implements Function1 {
    public final RegulatoryTextPanel.Section.HighlightedTextView owner;

    public NestedTextCallback(RegulatoryTextPanel.Section.HighlightedTextView highlightedTextView) {
        this.owner = highlightedTextView;
    }

    /**
     * The argument must be a String or null. It is passed to setHighlightedText and then returned
     * unchanged.
     */
    @Override
    public final Object invoke(Object obj) {
        String it = (String) obj;
        RegulatoryTextPanel.Section.HighlightedTextView.setHighlightedText(this.owner, it);
        return it;
    }
}
