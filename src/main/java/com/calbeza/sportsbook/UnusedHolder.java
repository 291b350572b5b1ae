/*
 * Declares a final class with no members; only its implicit no-argument constructor exists.
 */
package com.calbeza.sportsbook;

public final class UnusedHolder {
}
