/*
 * A stateless function that casts its argument to String and returns
 * BreachDialogueManager.sendMessage's result.
 */
package com.calbeza.mainmodule;

import kotlin.jvm.functions.Function1;

public final class ParseFunction1 implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        return BreachDialogueManager.sendMessage((String) obj);
    }
}
