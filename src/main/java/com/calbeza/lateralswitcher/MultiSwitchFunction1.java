/*
 * One-argument callback carrying three captured objects, dispatched by kind. Kind 0 passes a
 * fixture card, a String array and the incoming TopicStem to a switcher's onFixtureSelected. Any
 * other kind passes a Function0 callback, request options and the incoming byte array response to
 * the login preferences' onAuthMethodsResponse.
 */
package com.calbeza.lateralswitcher;

import com.calbeza.gen6.data.TopicStem;
import com.calbeza.gen6.net.HttpLoader;
import com.calbeza.loginmodule.LoginPreferences;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class MultiSwitchFunction1 implements Function1 {
    public final int kind;
    public final Object second;
    public final Object target;
    public final Object third;

    /**
     * Parameters come as target, kind, second, third, which is the order callers must follow.
     */
    public MultiSwitchFunction1(Object target, int kind, Object second, Object third) {
        this.kind = kind;
        this.target = target;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        Object third = this.third;
        Object target = this.target;
        switch (kind) {
            case 0:
                TopicStem it = (TopicStem) obj;
                // The second object is read separately in each branch because its type differs
                // between them: a fixture card in kind 0, a callback otherwise.
                Object second = this.second;
                String[] strArr = (String[]) third;
                FixtureCardView fixtureCardView = (FixtureCardView) second;
                return LateralSwitcher2.onFixtureSelected((LateralSwitcher2) target, fixtureCardView, strArr, it);
            default:
                Object callback = this.second;
                HttpLoader.RequestOptions options = (HttpLoader.RequestOptions) third;
                byte[] response = (byte[]) obj;
                // The captured callback is cast to Function0 only here, so a non-function second
                // object fails when this response arrives.
                return LoginPreferences.onAuthMethodsResponse((LoginPreferences) target, (Function0) callback, options, response);
        }
    }
}
