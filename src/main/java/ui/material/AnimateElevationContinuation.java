/*
 * Holds the suspended state of PathShape.animateElevation, namely the saved animatable and
 * interaction, the last result and a label, so the call can continue. When resumed it stores the
 * result and re-enters animateElevation with itself.
 */
package ui.material;

import coroutines.ContinuationInfo;
import coroutines.ResumableContinuation;

import interaction.InteractionEvent;

import org.jetbrains.annotations.NotNull;

@ContinuationInfo(c = "androidx.compose.material.FloatingActionButtonElevationAnimatable", f = "FloatingActionButton.kt", l = 397, m = "animateElevation")
public final class AnimateElevationContinuation extends ResumableContinuation {
    public PathShape savedAnimatable;
    public InteractionEvent savedInteraction;
    public Object result;
    public int label;
    public final PathShape this$0;

    public AnimateElevationContinuation(PathShape pathShape, ResumableContinuation completion) {
        super(completion);
        this.this$0 = pathShape;
    }

    @Override
    public final Object invokeSuspend(@NotNull Object obj) {
        this.result = obj;
        // Setting the sign bit marks the call as a resumption, the Kotlin coroutine convention by
        // which animateElevation resumes from the label instead of starting fresh; the null
        // argument works because the saved state lives here.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.animateElevation(null, this);
    }
}
