/*
 * Routes a back press through popups, the members menu host and then the registered delegates in
 * list order, and moves the task to the background when none consumes it. One instance in the
 * companion holds the delegates, and the companion's functions lock on its list while changing or
 * copying it.
 */
package app.back

import com.calbeza.gen6.reporting.ProcessStateReporter
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.UserEvent
import com.calbeza.membersmenumodule.MembersMenuHost
import com.calbeza.sportsbook.MainActivity
import delegation.Delegable
import delegation.DelegateList

class BackDelegateRegistry : Delegable<BackDelegate> {
    private val delegates = DelegateList<BackDelegate>()

    companion object {
        private var instance = BackDelegateRegistry()

        // Removing first keeps the delegate in the list only once, and adding it at index 0 makes
        // it the first delegate asked on the next back press.
        fun promoteDelegate(delegate: BackDelegate) {
            synchronized(instance.getDelegates()) {
                instance.getDelegates().remove(delegate)
                instance.getDelegates().add(0, delegate)
            }
        }

        fun handleBackPress(mainActivity: MainActivity) {
            ActionEvents.trackAction(UserEvent.BackButton)
            ProcessStateReporter.setHasUsedBackButton(true)
            if(PopupManager.dismissTopIfNotMenu()) return
            // The members menu, which the popups leave to it, is closed by its host, as its close does (the header's, or the promos page's, which shows again)
            (PopupManager.getTopPopup() as? MembersMenuHost)?.let { it.closeMenu(); return }
            // Delegates are called on a copy taken under the lock, so a callback that adds or
            // removes a delegate does not change the list being iterated.
            val delegates = synchronized(instance.getDelegates()) { ArrayList(instance.getDelegates()) }
            for (delegate in delegates) {
                if (delegate.onBackPressed()) return
            }
            mainActivity.moveTaskToBack(true)
        }

        fun removeDelegate(delegate: BackDelegate) {
            synchronized(instance.getDelegates()) {
                instance.getDelegates().remove(delegate)
            }
        }
    }

    override fun getDelegates(): ArrayList<BackDelegate> = delegates.getDelegates()

    override fun addDelegate(delegate: BackDelegate) {
        delegates.addDelegate(delegate)
    }

    override fun removeDelegate(delegate: BackDelegate) {
        delegates.removeDelegate(delegate)
    }
}
