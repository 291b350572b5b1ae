/*
 * Callback that casts its argument to String and passes it to a MembersMenuTextItem helper.
 */
package com.calbeza.membersmenumodule;

import kotlin.jvm.functions.Function1;

public final class StringFunction1 implements Function1 {

    @Override
    public final Object invoke(Object obj) {
        return MembersMenuTextItem.setupText$lambda$3((String) obj);
    }
}
