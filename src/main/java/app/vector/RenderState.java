/*
 * Mutable per-render state: a start time, brushes, a callback and a counter, plus one RenderCache
 * created with the object.
 */
package app.vector;

import app.render.RenderCache;
import app.render.ResultCallback;
import app.ui.layer.FillBrush;
import app.ui.layer.StrokeBrush;

import org.jetbrains.annotations.NotNull;

public final class RenderState {
    public long startTime;
    public ResultCallback strokeStyle;
    public FillBrush fillBrush;
    public StrokeBrush strokeBrush;

    /**
     * Final, so every user of this state shares the same cache for its whole life.
     */
    @NotNull
    public final RenderCache cache;
    public int count;

    /**
     * The brushes and callback stay null until callers assign them.
     */
    public RenderState() {
        this.startTime = 0;
        this.count = 0;
        this.cache = new RenderCache();
    }
}
