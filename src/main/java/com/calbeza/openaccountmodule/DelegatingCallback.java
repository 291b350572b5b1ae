/*
 * Wraps one untyped target so that a single class can serve as an animation-end listener, a task
 * failure listener and a task continuation. Each callback casts the target to the type it expects,
 * so the instance must be paired with a target of the matching type or that callback throws
 * ClassCastException.
 */
package com.calbeza.openaccountmodule;

import android.animation.Animator;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.animation.AnimatableView;
import com.google.firebase.crashlytics.internal.common.Utils;

import java.util.concurrent.CountDownLatch;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class DelegatingCallback implements OnFailureListener, AnimatableView.Listener, Continuation
{
    public final Object target;

    public DelegatingCallback(Object target)
    {
        this.target = target;
    }

    @Override
    public final void onAnimationEnd() {
        ((Animator) this.target).start();
    }

    @Override
    public final void onFailure(Exception e) {
        OpenAccountView2.onLocationError((OpenAccountView2) this.target, e);
    }

    @Override
    public final Object then(Task task) {
        return Utils.b((CountDownLatch) this.target, task);
    }
}
