/*
 * Runnable holding one captured target and an integer kind that selects a single call. Kind 0
 * calls b() on an Optistream stream, and kinds 1 and 2 pass the target to static methods. Kind 3
 * invokes it as a DispatchSupplier, and any other kind passes it as a Context to SessionHelper.a.
 */
package tasks;

import android.content.Context;

import app.dispatch.DispatchSupplier;

import com.appsflyer.internal.AFd1uSDK;
import com.calbeza.ashes.Alp;
import com.calbeza.tabbarmodule.SearchTabItem;
import com.optimove.android.optimobile.SessionHelper;

public final class IndexedTask implements Runnable {
    public final int kind;
    public final Object target;
    public IndexedTask(Object target, int kind) { this.kind = kind; this.target = target; }
    @Override
    public final void run() {
        switch (kind) {
            case 0: ((com.optimove.android.optistream.b_2) target).b(); return;
            case 1: AFd1uSDK.b((AFd1uSDK) target); return;
            case 2: Alp.registerObserver((Alp) target); return;
            case 3: int defaultSpacing = SearchTabItem.defaultSpacing; ((DispatchSupplier) target).invoke(); return;
            default: SessionHelper.a((Context) target); return;
        }
    }
}
