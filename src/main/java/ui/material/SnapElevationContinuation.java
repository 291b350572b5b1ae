/*
 * Holds the suspended state of PathShape.snapElevation, namely the saved animatable, the last
 * result and a label, and re-enters snapElevation with itself when resumed.
 */
package ui.material;

import coroutines.ContinuationInfo;
import coroutines.ResumableContinuation;

import org.jetbrains.annotations.NotNull;

@ContinuationInfo(c = "androidx.compose.material.FloatingActionButtonElevationAnimatable", f = "FloatingActionButton.kt", l = 383, m = "snapElevation")
public final class SnapElevationContinuation extends ResumableContinuation {
    public PathShape savedAnimatable;
    public Object result;
    public int label;
    public final PathShape this$0;

    public SnapElevationContinuation(PathShape pathShape, ResumableContinuation completion) {
        super(completion);
        this.this$0 = pathShape;
    }

    @Override
    public final Object invokeSuspend(@NotNull Object obj) {
        this.result = obj;
        // The sign bit marks a resumption by the Kotlin coroutine convention, so snapElevation
        // resumes from the label rather than starting over.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.snapElevation(this);
    }
}
