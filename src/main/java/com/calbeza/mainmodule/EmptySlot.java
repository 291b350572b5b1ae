/*
 * A final class with no fields or methods, so it carries no state or behaviour.
 */
package com.calbeza.mainmodule;

public final class EmptySlot {
}
