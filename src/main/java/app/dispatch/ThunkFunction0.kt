/*
 * Packs zero-argument callbacks into one class: invoke picks one of 15 bodies by kind and casts
 * target to the type that body needs. Several bodies read a value from the target at call time,
 * such as a negated height, a width or a FloatRef element. Others call static handlers. The
 * fallback checks a work continuation and then submits it inside a database transaction.
 */
package app.dispatch

import androidx.work.impl.WorkDatabase
import com.calbeza.cardstack.CardStackLayout
import com.calbeza.cardstack.RacingCardStackPage
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.headermodule.LoggedInHeaderView2
import com.calbeza.lateralswitcher.LateralSwitcherPopup
import com.calbeza.loginmodule.AuthFailedView
import com.calbeza.loginmodule.LoginOverlayView
import com.calbeza.loginmodule.PasscodeEntryView
import com.calbeza.membersmenumodule.OffersStemView
import com.calbeza.quickdepositmodule.QuickDepositView
import com.calbeza.racingnavbar.MeetingRaces
import com.calbeza.tabbarmodule.hint.HintBubble

// Shared nullary callback; [kind] selects the body that runs against [target].
class ThunkFunction0(val target: Any, val kind: Int) : () -> Any? {

    override fun invoke(): Any? = when (kind) {
        // Negating the height means a height of 80f returns -80f. Kind 6 does the same for
        // LoginOverlayView.
        0 -> -(target as LoginView).height
        1 -> (target as SpinnerView).width
        2 -> {
            (target as RacingCardStackPage).invoke()
            Unit
        }
        3 -> CardStackLayout.getViewOffset(target as ComponentView)
        4 -> LoggedInHeaderView2.getHeaderOffset(target as LoggedInHeaderView2)
        5 -> LateralSwitcherPopup.getPopupOffset(target as LateralSwitcherPopup)
        6 -> -(target as LoginOverlayView).height
        7 -> AuthFailedView.getResultViewOffset(target as AuthFailedView)
        8 -> PasscodeEntryView.dismissResultViewAction(target as PasscodeEntryView)
        9 -> OffersStemView.loadData(target as OffersStemView)
        10 -> QuickDepositView.getProgressY(target as QuickDepositView)
        11 -> MeetingRaces.getParentY(target as MeetingRaces)
        12 -> (target as kotlin.jvm.internal.Ref.FloatRef).element
        13 -> HintBubble.getContainerX(target as HintBubble)
        else -> {
            // Rejects cyclic continuations, stores the work in the database and schedules it if anything was added.
            val continuation = target as w2.C_2
            // The set is seeded with the strings in continuation.e. If any of them also appears in
            // prerequisiteIds, hasCycles is set. For example, {A} against {A, B} throws, while {A}
            // against {B} passes.
            val visited = HashSet<String>()
            visited.addAll(continuation.e)
            val prerequisiteIds = w2.C_2.c(continuation)
            var hasCycles = false
            for (id in visited) {
                if (prerequisiteIds.contains(id)) {
                    hasCycles = true
                    break
                }
            }
            if (!hasCycles) {
                visited.removeAll(continuation.e)
            }
            // The throw happens before any database access, so a rejected continuation never
            // begins a transaction.
            if (hasCycles) {
                throw IllegalStateException("WorkContinuation has cycles ($continuation)")
            }
            val workManager = continuation.a
            val workDatabase: WorkDatabase = workManager.c
            // setTransactionSuccessful runs only after both calls return, and endTransaction runs
            // in finally. An exception from either call therefore ends the transaction without
            // marking it successful, so its changes roll back and the exception propagates.
            workDatabase.beginTransaction()
            val added = try {
                F2.h_2.a(workDatabase, workManager.b, continuation)
                val result = F2.g_2.a(continuation)
                workDatabase.setTransactionSuccessful()
                result
            } finally {
                workDatabase.endTransaction()
            }
            // Scheduling runs only after endTransaction, and only when the Boolean from the second
            // call is true.
            if (added) {
                w2.u_2.b(workManager.b, workManager.c, workManager.e)
            }
            Unit
        }
    }
}
