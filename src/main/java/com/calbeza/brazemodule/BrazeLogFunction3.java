/*
 * Forwards a Braze log priority, message and throwable, received as three untyped arguments, to
 * BrazeModule.log and returns its result; a wrong type throws ClassCastException.
 */
package com.calbeza.brazemodule;

import com.braze.support.BrazeLogger;

import callbacks.TriFunction;

public final class BrazeLogFunction3 implements TriFunction {
    @Override
    public final Object invoke(Object p0, Object p1, Object p2) {
        BrazeLogger.Priority priority = (BrazeLogger.Priority) p0;
        String message = (String) p1;
        Throwable throwable = (Throwable) p2;
        return BrazeModule.log(priority, message, throwable);
    }
}
