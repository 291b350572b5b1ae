/*
 * Supplier that returns MembersMenuView2.fromProtoDefault() each time it is called.
 */
package com.calbeza.membersmenumodule;

import kotlin.jvm.functions.Function0;

public final class JInstanceFunction0 implements Function0 {
    @Override
    public final Object invoke() {
        return MembersMenuView2.fromProtoDefault();
    }
}
