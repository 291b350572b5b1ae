package dispatch;

import engine.EntryFlags;
import engine.PaintContext;
import engine.Sink;

/**
 * Steps a {@link PaintContext} until a given index lies inside its current range.
 */
public final class ReaderLoop {

    /**
     * Drive the loop.
     *
     * @param ctx   the context being stepped
     * @param sink  notified for each flagged entry that is passed
     * @param limit index that must end up inside the context's current range
     */
    public static final void drain(PaintContext ctx, Sink<Object> sink, int limit) {
        // Stops when limit lies strictly between position and end, or when position and limit are
        // both zero. Otherwise each pass skips, tells the sink about a flagged entry, and exits.
        while (true) {
            int state = ctx.position;
            if (limit > state && limit < ctx.end) break;
            if (state == 0 && limit == 0) break;

            ctx.skip();

            int advance = ctx.position;

            if (EntryFlags.isSet(ctx.entries, ctx.entryIndex(advance))) {
                sink.ascend();
            }

            ctx.exit();
        }
    }

}
