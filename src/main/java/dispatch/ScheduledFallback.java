/*
 * Lets a host schedule a request and falls back to queuing it when the host cannot. If the host is
 * not Schedulable, or its schedule returns null or IGNORED, the (scope, value) pair is added to
 * the pending requests and SCHEDULED is returned. Any other host result is returned unchanged.
 */
package dispatch;

import engine.Host;
import engine.PendingState;
import engine.Schedulable;
import engine.ScheduleResult;
import engine.Scope;

import java.util.Collection;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Lets the host handle a schedule request when it can; otherwise records the
 * request in the pending state and reports it as scheduled.
 */
public final class ScheduledFallback implements Schedulable {

    public final Host delegate;
    public final PendingState pending;

    public ScheduledFallback(Host delegate, PendingState pending) {
        this.delegate = delegate;
        this.pending = pending;
    }

    /**
     * track and reset do nothing here; only schedule has behaviour.
     */
    @Override
    public final void track(@NotNull Object value) {}

    @Override
    public final void reset() {}

    @Override
    @NotNull
    public final ScheduleResult schedule(@NotNull Scope scope, Object value) {
        Host delegate = this.delegate;
        Schedulable target;
        if (delegate instanceof Schedulable) {
            target = (Schedulable) delegate;
        } else {
            target = null;
        }
        ScheduleResult ignored = ScheduleResult.IGNORED;
        ScheduleResult result;
        // A null from the host is treated like IGNORED, so the single comparison below covers both
        // cases.
        if (target == null || (result = target.schedule(scope, value)) == null) {
            result = ignored;
        }
        if (result == ignored) {
            PendingState pending = this.pending;
            Collection requests = (Collection) pending.requests;
            // pending.requests is reassigned to the value built from the new pair and the previous
            // requests.
            pending.requests = CollectionsKt.U(new Pair<>(scope, value), requests);
            return ScheduleResult.SCHEDULED;
        }
        return result;
    }

}
