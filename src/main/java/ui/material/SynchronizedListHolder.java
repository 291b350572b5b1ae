/*
 * Groups a signal, a list of observers and a lock object, and has no methods of its own.
 */
package ui.material;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import runtime.Signal;

public final class SynchronizedListHolder<T> {
    public Signal signal;

    @NotNull
    public final ArrayList observers = new ArrayList<>();

    public Object lock = new Object();
}
