/*
 * Packs two bound values and a case number into a zero-argument Kotlin function. Each call passes
 * both values, after casting, to one static helper and returns its result.
 */
package app.dispatch;

import kotlin.jvm.functions.Function0;

/** Runs one of several callbacks bound to two values, chosen by {@code kind}. */
public final class IndexedPairThunk0 implements Function0 {
    public final int kind;
    public final Object target;
    public final Object argument;

    public IndexedPairThunk0(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: return LoginErrorView.bridgeActionTapped((LoginErrorView) target, (LoginErrorView.ViewState) argument);
            case 1: return com.calbeza.formlib.FormManager.resetField((com.calbeza.formlib.FormManager) target, (com.calbeza.formlib.FormField) argument);
            // Both values are strings in this case. If they are swapped at construction, no cast
            // error occurs, and the helper receives them in the wrong roles.
            case 2: return com.calbeza.headermodule.regulatoryheader.RegulatoryTextLabel.openUrlWithHost((java.lang.String) target, (java.lang.String) argument);
            // Reached by kind 3 and any unlisted value.
            default: return com.calbeza.openaccountmodule.AddressLookupField2.onSwitchFieldGroup((com.calbeza.openaccountmodule.AddressLookupField2) target, (com.calbeza.gen6.data.TopicStem) argument);
        }
    }
}
