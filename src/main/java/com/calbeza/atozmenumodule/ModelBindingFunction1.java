package com.calbeza.atozmenumodule;

import com.calbeza.cardstack.WebFooterView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

/**
 * Layout callback that passes each ViewportMetrics to syncHeight together with the captured
 * footer. Any other argument type throws.
 */
public final class ModelBindingFunction1 implements Function1 {
    public final WebFooterView model;
    public final AtoZMenuView owner;

    public ModelBindingFunction1(WebFooterView model, AtoZMenuView owner) {
        this.model = model;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object p1) {
        ViewportMetrics metrics = (ViewportMetrics) p1;
        WebFooterView model = this.model;
        return AtoZMenuView.syncHeight(owner, model, metrics);
    }
}
