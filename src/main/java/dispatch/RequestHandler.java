/*
 * Wraps one Dispatcher created at construction and passes forward calls straight to its execute
 * method. The inherited write method is not overridden, so calling it still throws
 * UnsupportedOperationException.
 */
package dispatch;

import engine.PaintContext;
import engine.Registry;
import engine.Sink;

import org.jetbrains.annotations.NotNull;

/**
 * Forwards execution requests to its {@link Dispatcher}.
 */
public final class RequestHandler extends ByteSink {

    @NotNull
    public final Dispatcher delegate;

    public RequestHandler() {
        super(0);
        this.delegate = new Dispatcher();
    }

    public final void forward(@NotNull Sink sink, @NotNull PaintContext ctx, @NotNull Registry.Listener region) {
        delegate.execute(sink, ctx, region);
    }

}
