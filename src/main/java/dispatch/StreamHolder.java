/*
 * Creates two separate Dispatcher instances at construction and exposes them as final fields; it
 * adds no behaviour to ByteSink.
 */
package dispatch;

import org.jetbrains.annotations.NotNull;

/**
 * Holds two {@link Dispatcher} instances.
 */
public final class StreamHolder extends ByteSink {

    @NotNull
    public final Dispatcher first;
    @NotNull
    public final Dispatcher second;

    public StreamHolder() {
        super(0);
        this.first = new Dispatcher();
        this.second = new Dispatcher();
    }

}
