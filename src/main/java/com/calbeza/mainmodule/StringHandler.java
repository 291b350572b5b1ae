/*
 * String callback. classId 0 forwards the value to WebTopicBridge.discardTopic and every other id
 * forwards it to MainModule.forwardString. A non-String argument fails at the cast.
 */
package com.calbeza.mainmodule;

import kotlin.jvm.functions.Function1;

public final class StringHandler implements Function1 {
    public final int classId;

    public StringHandler(int classId) {
        this.classId = classId;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.classId) {
            case 0:
                return WebTopicBridge.discardTopic((String) value);
            default:
                return MainModule.forwardString((String) value);
        }
    }
}
