/*
 * Wraps one snapshot mutable state that starts as null.
 */
package ui.material;

import androidx.compose.runtime.ParcelableSnapshotMutableState;

import bootstrap.Bootstrap;

import org.jetbrains.annotations.NotNull;

import runtime.EqualityPolicy;
import runtime.StateFactory;

public final class NullableStateHolder {

    @NotNull
    public final ParcelableSnapshotMutableState state;

    public NullableStateHolder() {
        // Bootstrap.ensureInitialized runs before the state is created; the structural policy
        // makes a write of an equal value no change.
        Bootstrap.ensureInitialized();
        this.state = StateFactory.create(null, EqualityPolicy.structural);
    }
}
