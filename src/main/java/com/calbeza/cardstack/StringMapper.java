/*
 * A stateless single-argument mapper whose kind picks one of three static conversions. No target
 * is stored, so each branch works only on the argument.
 */
package com.calbeza.cardstack;

import com.calbeza.feature.startup.ui.StartupStateMapper;
import com.calbeza.gen6.ui.ViewportMetrics;
import com.calbeza.loginmodule.LoginView;

import kotlin.jvm.functions.Function1;

import model.StartupState;

public final class StringMapper implements Function1 {
    public final int kind;

    public StringMapper(int i) {
        this.kind = i;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p1) {
        Object result;
        // Kind 0 expects a String and kind 1 a StartupState. Every other kind expects
        // ViewportMetrics. A mismatched argument throws ClassCastException.
        switch (this.kind) {
            case 0:
                String html = (String) p1;
                result = Card.CardDefaults.ignoreText(html);
                break;
            case 1:
                StartupState api = (StartupState) p1;
                result = StartupStateMapper.map(api);
                break;
            default:
                ViewportMetrics vm = (ViewportMetrics) p1;
                result = LoginView.onViewportChanged(vm);
                break;
        }
        return result;
    }
}
