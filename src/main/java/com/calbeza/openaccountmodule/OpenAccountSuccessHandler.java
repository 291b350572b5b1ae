/*
 * Serves as both a Tasks API success listener and a task continuation around one target. onSuccess
 * forwards the result to a DispatchFunction, and then passes a TaskCompletionSource and the task
 * to Utils.d.
 */
package com.calbeza.openaccountmodule;

import app.dispatch.DispatchFunction;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.common.Utils;

public final class OpenAccountSuccessHandler implements OnSuccessListener, Continuation {
    /**
     * The required type depends on which role is used: a DispatchFunction for onSuccess, or a
     * TaskCompletionSource for then.
     */
    public final Object target;

    public OpenAccountSuccessHandler(Object obj) {
        this.target = obj;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public void onSuccess(Object obj) {
        OpenAccountView2.Companion companion = OpenAccountView2.companion;
        ((DispatchFunction) this.target).invoke(obj);
    }

    @Override // com.google.android.gms.tasks.Continuation
    public Object then(Task task) {
        return Utils.d((TaskCompletionSource) this.target, task);
    }
}
