/*
 * Declares no members and only a private constructor, so nothing outside the class can create an
 * instance.
 */
package com.calbeza.ashes;

public final class NoInstanceHolder {
    private NoInstanceHolder() {
    }
}
