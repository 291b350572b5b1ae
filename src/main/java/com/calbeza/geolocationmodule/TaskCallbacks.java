/*
 * Serves as one adapter for four unrelated callback interfaces. Each method casts the single
 * stored target to the type it needs and forwards to a helper. An instance works only through the
 * method whose cast matches its target; the other methods throw ClassCastException.
 */
package com.calbeza.geolocationmodule;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.search.SearchBar;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

public final class TaskCallbacks implements OnFailureListener, SynchronizationGuard.CriticalSection, A1.b_2, SuccessContinuation {

    public final Object target;

    public TaskCallbacks(Object obj) {
        this.target = obj;
    }

    @Override
    public Object execute() {
        // Runs inside the synchronization guard's critical section, and cleanUp's result becomes
        // the section's return value.
        return ((EventStore) this.target).cleanUp();
    }

    @Override
    public Task then(Object obj) {
        return ConfigFetchHandler.b((ConfigFetchHandler.FetchResponse) this.target, (ConfigContainer) obj);
    }

    @Override
    public void onTouchExplorationStateChanged(boolean z) {
        SearchBar.a((SearchBar) this.target, z);
    }

    @Override
    public void onFailure(Exception exc) {
        GoogleLocationProvider.onSettingsFailed((GoogleLocationProvider) this.target, exc);
    }
}
