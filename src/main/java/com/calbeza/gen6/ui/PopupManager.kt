/*
 * Keeps one app-wide set of popups in companion-object state. addPopup and addPopupWithDarkwash
 * either attach a popup to a root view and make it the active PopupState, or queue it when another
 * popup is active. A queued popup with higher priority swaps out the active one, unless the active
 * one sits on darkwashView. removePopup plays the hide animation, detaches the view when it
 * completes, then shows the queued entry that sorts last by priority, and notifies listeners once
 * the queue is empty. hideActivePopup and dequeueNextPopup park popups in the queued and pending
 * lists and bring them back. attachRoot must run before any popup that is given no explicit root
 * can show.
 */
package com.calbeza.gen6.ui

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.validation.LayoutValidatable
import com.calbeza.gen6.validation.ValidationManager
import logging.LogLevel

/**
 * Manages (global) popups and dialogues onto either the root view or the darkwash view if needed.
 * All popups are added and removed by using the PopupManager.
 * Popups are queued by priority so that only one popup or dialogue is active at any time.
 *
 *
 * How to use:
 * PopupManager.addPopup(popup)
 */

class PopupManager {

    var isEnabled = false

    /**
     * Centered makes PopupPositioner centre the popup on its root during a layout pass; None skips
     * registration, so the popup keeps its own placement.
     */
    enum class PopupPosition { Centered, None }

    companion object {

        /**
         * Told onPopupShown when a popup is added while none is active, and onValidated whenever
         * removePopup leaves the queue empty.
         */
        private val listeners : ArrayList<ValidationListener> = arrayListOf()

        /**
         * The popup currently in front; null means the next add shows at once instead of queuing.
         */
        private var activePopup: PopupState? = null

        /**
         * A popup that another was shown inside of through sentRoot, kept so removePopup can make
         * it active again.
         */
        private var previousPopup: PopupState? = null

        /**
         * Keyed by the component's hashCode. mutableMapOf keeps insertion order, so the last value
         * is the most recently added popup. An entry stays until its hide transition completes.
         */
        private var popupEntries : MutableMap<Int, PopupInstance> = mutableMapOf()

        /**
         * removePopup sorts this list by priority and takes from the end, while dequeueNextPopup
         * takes from the front.
         */
        private var queuedPopups: MutableList<PopupState> = mutableListOf()

        /**
         * Filled by hideActivePopup; dequeueNextPopup swaps the whole list in as the queue once
         * the queue is empty.
         */
        private var pendingPopups: MutableList<PopupState> = mutableListOf()

        private var rootView : ComponentView? = null

        /**
         * Popups whose root is this view are never swapped out by a higher-priority newcomer.
         */
        private var darkwashView: ComponentView? = null

        /**
         * In seconds; used for queue swaps, re-added popups and the backdrop fade when a caller
         * asks for no transition.
         */
        private const val DEFAULT_TRANSITION_TIME = 0.2f

        private var topOffset = 0.0f

        private var normalOffset = 0.0f

        private var alternateOffset = 0.0f

        /**
         * Set when a darkwash popup is nested through sentRoot; cleared by removePopup unless it
         * restores the previous popup.
         */
        private var darkwashShown = false

        private var alternateOffsetEnabled = false

        /**
         * A listener already present is ignored, so each is told once per event.
         */
        fun addListener(listener : ValidationListener) {

            if (listeners.contains(listener))
                return

            listeners.add(listener)
        }

        fun removeListener(listener : ValidationListener) {

            if (!listeners.contains(listener))
                return

            listeners.remove(listener)
        }

        /**
         * Makes root the default parent. A tap on it goes to dismissOnOutsideTap, and each touch
         * start calls onReset on every tracked popup, including popups that are still hiding.
         */
        fun attachRoot(root: TouchableView) {
            rootView = root
            root.tapHandler = { tap : Tap ->
                dismissOnOutsideTap(tap)
            }

            root.touchesBegan = {
                println("PopupManager - touchesBegan")
                popupEntries.entries.forEach {
                    it.value.component?.onReset()
                }
            }
        }

        /**
         * Only the first non-null value sticks; later calls change nothing once a view is set.
         */
        fun setDarkwashViewIfAbsent(value: ComponentView?) {
            if (darkwashView == null)
                darkwashView = value
        }

        fun setDarkwashShownValue(value: Boolean) {
            darkwashShown = value
        }

        fun isDarkwashShownValue(): Boolean { return darkwashShown }

        fun setTopOffsetValue(value: Float) {
            topOffset = value
        }

        fun getTopOffsetValue(): Float {
            return topOffset
        }

        fun setAlternateOffsetValue(value: Float) {
            alternateOffset = value
        }

        fun getAlternateOffsetValue(): Float {
            return alternateOffset
        }

        fun setAlternateOffsetEnabledValue(value: Boolean) {
            alternateOffsetEnabled = value
        }

        fun isAlternateOffsetActive(): Boolean {
            return alternateOffsetEnabled
        }

        fun setNormalOffsetValue(value: Float) {
            normalOffset = value
        }

        fun getNormalOffsetValue(): Float {
            return normalOffset
        }

        /**
         * For example, with normal 0, alternate 44 and alternate enabled, the result is 44.
         */
        fun getCurrentOffset(): Float {
            return if (alternateOffsetEnabled) alternateOffset else normalOffset
        }

        fun hasPopups(): Boolean {

            return popupEntries.isNotEmpty()
        }

        /**
         * Because the map keeps insertion order, this returns the latest tracked popup, which may
         * still be mid-hide.
         */
        fun getTopPopup() : AnimatedVisibility? {

            return popupEntries.values.lastOrNull()?.component
        }

        fun getActiveQueueItem() : PopupState? { return activePopup }

        fun getDarkwash() : ComponentView? {

            return darkwashView
        }

        /**
         * True from the add until the hide transition finishes, since the entry lives that long.
         */
        fun isPopupShown(popup : ComponentView) : Boolean {

            return popupEntries.containsKey(popup.hashCode())
        }

        fun setRootY(fromTop: Float) {

            rootView?.y = fromTop
            // Down to the screen's foot, so that a popup centred on the root is centred in the place left to it
            rootView?.let { root -> (root.superview as? ComponentView)?.let { root.height = it.height - fromTop } }
        }

        /** Where the popup root stands: popups that fill to the screen's foot or stand over the tab bar place themselves from it. */
        fun getRootY(): Float = rootView?.y ?: 0f

        /**
         * Switches only the shared darkwashView between Color2(0, 1.0f) and fully transparent;
         * per-popup DarkwashView wrappers keep their own fade.
         */
        fun setDarkwashEnabled(enabled: Boolean) {

            darkwashView?.backgroundColor = if (enabled) Color2(0, 1.0f) else Color2(0, 0.0f)
        }

        /**
         * Logs an error and returns if component is not a ComponentView, and returns silently if
         * there is no root. For example, with an active LOW popup on rootView and a new MEDIUM
         * one, both go into the queue and the LOW one is removed. removePopup then shows MEDIUM
         * and leaves LOW queued.
         */
        fun addPopup(component : AnimatedVisibility, transitionTime: Float = DEFAULT_TRANSITION_TIME, priority: Priority = Priority.LOW, sentRoot: ComponentView? = null) {

            val popupComponent = component as? ComponentView ?: run { GlobalState.logger.log("Could not cast popup to Component in AddPopup", LogLevel.ERROR)
                return }

            val root = sentRoot ?: rootView ?: return

            root.visible = true

            // True when the new popup is placed inside the active popup and so is shown on top of
            // it at once, without queuing.
            var setPreviousActive = false

            if (sentRoot != null) {

                // When sentRoot is the active popup itself or one of its children, the active
                // popup becomes previous, unless it sits on darkwashView. Any other sentRoot
                // clears previousPopup.
                val activeComponent = activePopup?.popupComponent as? ComponentView

                if ((activeComponent != null && activeComponent.children.contains(sentRoot)) || (activePopup?.popupComponent as? ComponentView) == sentRoot) {

                    if (activePopup?.root != darkwashView) {
                        previousPopup = activePopup
                        setPreviousActive = true
                    } else
                        previousPopup = null
                } else
                    previousPopup = null
            }

            //If there is no active popup, notify the listeners

            if (activePopup == null)
                for (listener in listeners)
                    listener.onPopupShown()

            // With an active popup that is not being nested into, the new popup is never shown
            // straight away.
            if (activePopup != null && (!setPreviousActive)) {

                // Strictly higher priority is needed to swap; an equal priority waits its turn.
                // The re-queued copy takes the new popup's root.
                activePopup?.let { activePopup ->

                    if (priority.value > activePopup.popupPriority.value && activePopup.root != darkwashView) {

                        //We want to swap the last popup
                        queuedPopups.add(PopupState(activePopup.popupComponent, activePopup.popupPriority, false, activePopup.transitionTime, root))

                        queuedPopups.add(
                                PopupState(component, priority, false, transitionTime, root)
                        )

                        // removePopup takes the queue entry that sorts last, which is the newcomer
                        // here, and shows it.
                        removePopup(activePopup.popupComponent, DEFAULT_TRANSITION_TIME)
                    } else {

                        //We wait for the active popup to finish
                        queuedPopups.add(
                                PopupState(component, priority, false, transitionTime, root)
                        )
                    }
                }
            } else {

                root.addChild(popupComponent)

                // A found entry means the popup is added again before its hide finished, and its
                // stored group is started before being replaced.
                val entry = popupEntries[component.hashCode()] ?: PopupInstance().apply {

                    this.component = component
                }

                entry.animationGroup?.start()

                // With zero time the popup keeps its current alpha and no show animation is
                // stored.
                if (transitionTime > 0.0f) {

                    popupComponent.alpha = 0.0f

                    entry.animationGroup = AnimationGroup(seconds = transitionTime, list = arrayOf(component.showAnimator))
                }

                activePopup = PopupState(component, priority, false, transitionTime, root)

                popupEntries[component.hashCode()] = entry


                // The shared positioner holds one popup, so this replaces whatever it centred
                // before.
                if (component.visibilityMode != PopupPosition.None)
                    PopupPositioner.getSharedInstance().register(component, root, component.visibilityMode)
            }
        }

        /**
         * Follows the same queue rules as addPopup, but wraps the popup in its own DarkwashView.
         * The wrapper's background fades from 0.0 to 0.4 alpha alongside the show, and
         * transitionComplete runs when the show ends.
         */
        fun addPopupWithDarkwash(popup: AnimatedVisibility, transitionTime: Float = DEFAULT_TRANSITION_TIME, priority: Priority = Priority.MEDIUM, sentRoot: ComponentView? = null, transitionComplete : (() -> Unit)? = null) {



            val popupComponent = popup as? ComponentView ?: run { GlobalState.logger.log("Could not cast popup to Component in AddPopupWithDarkwash", LogLevel.ERROR)
                return}

            var root = sentRoot ?: rootView ?: return

            var setPreviousActive = false

            // If sentRoot is a direct subview of an active popup on darkwashView, the new popup
            // shows at once. If the active popup is elsewhere, the new one takes the active
            // popup's root and goes through the queue.
            if (sentRoot != null) {

                darkwashShown = true

                // Keep the active popup when it sits on the darkwash, otherwise attach to its root
                (activePopup?.popupComponent as? ComponentView)?.subviews?.contains(sentRoot)?.takeIf { it }?.let {

                    if (activePopup?.root == darkwashView) {

                        setPreviousActive = true
                    } else {

                        activePopup?.root?.let { activeRoot ->

                            root = activeRoot
                        }

                        setPreviousActive = false
                    }
                }
            }

            root.visible = true

            if (activePopup == null)
                for (listener in listeners)
                    listener.onPopupShown()

            if (activePopup != null && (!setPreviousActive)) {

                // A swap re-queues the same state object, keeping its root and transitionComplete,
                // ahead of the newcomer.
                activePopup?.let { activeQueuePopup ->

                    if(priority.value > activeQueuePopup.popupPriority.value && activeQueuePopup.root != darkwashView) {

                        //We want to swap the last popup
                        queuedPopups.add(activeQueuePopup)

                        queuedPopups.add(
                                PopupState(popup, priority, true, transitionTime, root, transitionComplete)
                        )
                        // restorePrevious leaves darkwashShown set and lets removePopup make
                        // previousPopup active again if it is still shown.
                        removePopup(activeQueuePopup.popupComponent, DEFAULT_TRANSITION_TIME, null, true)

                    } else{

                        queuedPopups.add(
                                PopupState(popup, priority, true, transitionTime, root, transitionComplete)
                        )
                    }
                }
            } else {

                val entry = popupEntries[popup.hashCode()] ?: PopupInstance().apply {

                    this.component = popup

                    darkwash = DarkwashView(popupComponent.context)
                }

                entry.animationGroup?.start()

                // An entry left by addPopup has no wrapper, so in that case the popup is not
                // shown.
                if (entry.darkwash == null)
                    return

                entry.darkwash?.let { darkwash ->

                    if (transitionTime > 0.0f) {

                        popupComponent.alpha = 0.0f

                        darkwash.background = Color2(0, 0.0f)

                        // The 0.4 end alpha matches the value removePopup fades down from.
                        val fadeIn = createTween({ alpha -> darkwash.background = Color2(0, alpha) }, { 0.0f }, { 0.4f })

                        val popupAnimation = popup.showAnimator.apply {

                            onComplete(transitionComplete ?: {})
                        }

                        entry.animationGroup = AnimationGroup(seconds = transitionTime, list = arrayOf(fadeIn, popupAnimation))

                    } else {

                        // With no transition the popup shows at full alpha at once; only the
                        // backdrop fades, over 0.2 seconds, and transitionComplete hangs on that
                        // tween.
                        val fadeIn = createTween({ alpha -> darkwash.background = Color2(0, alpha) }, { 0.0f }, { 0.4f }).apply {

                            onComplete(transitionComplete ?: {})
                        }

                        entry.animationGroup = AnimationGroup(seconds = DEFAULT_TRANSITION_TIME, list = arrayOf(fadeIn))
                    }

                    // A wrapper still attached from an earlier show gets a layout pass before it
                    // is added again.
                    if (darkwash.superview != null)
                        darkwash.onLayoutPass()

                    // The wrapper goes onto the root first and the popup inside it, so detaching
                    // the wrapper later takes both off.
                    root.addChild(darkwash)

                    darkwash.addChild(popupComponent)

                    activePopup = PopupState(popup, priority, true, transitionTime, root, transitionComplete)

                    popupEntries[popup.hashCode()] = entry


                    if (popup.visibilityMode != PopupPosition.None)
                        PopupPositioner.getSharedInstance().register(popup, root, popup.visibilityMode)
                }
            }
        }

        /**
         * Takes the active popup off screen while keeping it tracked. Its state goes into both the
         * queued and pending lists, and activePopup is not cleared. The parent is hidden only when
         * it is rootView or darkwashView.
         */
        fun hideActivePopup(requiresReload: Boolean = false) {

                activePopup?.let { activeque ->

                    val entry = popupEntries[activeque.popupComponent.hashCode()] ?: return

                    val view = entry.darkwash ?: activeque.popupComponent

                    entry.animationGroup?.start()

                    queuedPopups.add(activeque)

                    pendingPopups.add(activeque)

                    // With no ComponentView parent, the state is already queued but is not marked
                    // hidden.
                    val parent = (view as? ComponentView)?.superview as? ComponentView ?: return

                    when (parent) {

                        rootView -> parent.visible = false

                        darkwashView -> parent.visible = false

                        else -> {}
                    }

                    activeque.isHidden = true

                    // requiresReload makes dequeueNextPopup hand a darkwash popup back to the
                    // caller instead of adding it again.
                    activeque.requiresReload = requiresReload
                }
        }


        /**
         * Clears activePopup and shows the queue head with default arguments, so its priority
         * resets and a darkwash popup loses its transitionComplete. A darkwash head marked
         * requiresReload is instead dropped and returned for the caller to rebuild. Every other
         * path returns null, including an empty queue and an empty pending list.
         */
        fun dequeueNextPopup() : AnimatedVisibility? {

            // Popups parked by hideActivePopup come back only after the queue has drained.
            if (queuedPopups.firstOrNull() == null) {

                queuedPopups = pendingPopups

                pendingPopups = mutableListOf()
            }

            queuedPopups.firstOrNull()?.let { nextQueue ->

                activePopup = null

                if (nextQueue.darkWash) {

                    if (nextQueue.requiresReload) {

                        queuedPopups.removeAt(0)

                        nextQueue.isHidden = false

                        return nextQueue.popupComponent
                    } else
                        addPopupWithDarkwash(nextQueue.popupComponent)
                } else
                    addPopup(nextQueue.popupComponent)

                // Because activePopup was null, the add showed at once rather than queuing, so
                // index 0 is still the entry just shown.
                queuedPopups.removeAt(0)
            }

            activePopup?.isHidden = false

            return null
        }

        /**
         * Logs an error if popup is not a ComponentView, and returns silently if it is not
         * tracked. The view is detached when the hide animation ends, but the next queued popup is
         * shown right away rather than after that.
         */
        fun removePopup(popup : AnimatedVisibility, transitionTime: Float = DEFAULT_TRANSITION_TIME, transitionComplete : (() -> Unit)? = null, restorePrevious : Boolean = false) {

            if (popup as? ComponentView == null) {

                GlobalState.logger.log("Could not cast popup to Component in RemovePopup", LogLevel.ERROR)

                return
            }

            val entry = popupEntries[popup.hashCode()] ?: return

            // The previous popup is restored only while it is on screen and is not the one leaving (a swap takes off the active
            // popup, which may be the previous one of a popup shown inside it); a popup shown inside it gives it back on leaving
            activePopup = if (restorePrevious || (activePopup?.popupComponent === popup && activePopup?.root === previousPopup?.popupComponent))
                previousPopup?.takeIf { it.popupComponent !== popup && popupEntries.containsKey(it.popupComponent.hashCode()) }
            else null

            // For a darkwash popup the wrapper is what gets detached, and the popup goes with it.
            val view: ComponentView = entry.darkwash ?: popup as ComponentView

            entry.animationGroup?.start()

            if (!restorePrevious)
                darkwashShown = false

            // Detaches the view, hides rootView or darkwashView when nothing is left on it,
            // forgets the entry and calls transitionComplete. With no ComponentView parent, none
            // of this happens.
            fun onTransitionComplete() {

                val parent = view.superview as? ComponentView

                parent?.let { instance ->

                    instance.removeView(view)

                    when (instance) {

                        rootView -> instance.visible = instance.childCount > 0

                        darkwashView -> instance.visible = instance.childCount > 0
                    }

                    popupEntries.remove(popup.hashCode())

                    transitionComplete?.invoke()
                }
            }

            if (transitionTime > 0.0f) {

                // A wrapper fades from 0.4 to 0.0 alongside hideAnimator, and completion rides on
                // hideAnimator.
                entry.animationGroup = if (view is DarkwashView)
                    AnimationGroup(seconds = transitionTime, list = arrayOf(
                            createTween({ alpha -> view.background = Color2(0, alpha) }, { 0.4f }, { 0.0f }),
                            popup.hideAnimator.apply { onComplete { onTransitionComplete() } }))
                else
                    AnimationGroup(seconds = transitionTime, list = arrayOf(popup.hideAnimator.apply { onComplete { onTransitionComplete() } }))
            }
            else {

                // With no transition a darkwash popup still fades its wrapper over 0.2 seconds,
                // while a plain popup is detached immediately.
                entry.darkwash?.let { darkwash ->

                    val transition2 = createTween({ alpha -> darkwash.background = Color2(0, alpha) }, { 0.4f }, { 0.0f }).apply {

                        onComplete { onTransitionComplete() }
                    }

                    entry.animationGroup = AnimationGroup(seconds = DEFAULT_TRANSITION_TIME, list = arrayOf(transition2))
                } ?: run { onTransitionComplete() }
            }

            popup.hide()

            if (queuedPopups.isNotEmpty()) {

                if (queuedPopups.size > 1)
                    // The sort is ascending by Priority's natural enum order and the last entry is
                    // taken. For example, if LOW is declared before HIGH, [HIGH, LOW] becomes
                    // [LOW, HIGH] and HIGH is shown.
                    queuedPopups.sortWith(compareBy { it.popupPriority })

                queuedPopups.removeAt(queuedPopups.lastIndex).let { nextQueue ->

                    if (nextQueue.isHidden)
                        // A hidden entry leaves the queue and its root is made invisible instead
                        // of the popup being shown.
                        nextQueue.root?.visible = false
                    else if (nextQueue.darkWash)
                        // Re-added popups use the default time, whatever transition they first
                        // asked for.
                        addPopupWithDarkwash(nextQueue.popupComponent, DEFAULT_TRANSITION_TIME, nextQueue.popupPriority, transitionComplete = nextQueue.transitionComplete)
                    else
                        addPopup(nextQueue.popupComponent, DEFAULT_TRANSITION_TIME, nextQueue.popupPriority)
                }
            }

            // Pending popups do not count; only an empty queue triggers onValidated.
            if (queuedPopups.isEmpty())
                for (listener in listeners)
                    listener.onValidated()
        }

        /**
         * Drops the head without showing it, and does nothing on an empty list.
         */
        fun removeFirstQueued() {

            if (queuedPopups.isNotEmpty())
                queuedPopups.removeAt(0)
        }

        fun removeFirstPending() {

            if (pendingPopups.isNotEmpty())
                pendingPopups.removeAt(0)
        }

        /**
         * Dismisses the latest tracked popup unless its toString contains either name, and returns
         * true only when it dismissed one.
         */
        fun dismissTopIfNotMenu() : Boolean {

            if (hasPopups()) {

                val topPopupName = popupEntries.values.last().component.toString()

                if (!topPopupName.contains("MembersMenuModule") && !topPopupName.contains("OpenAccountModule")) {

                    popupEntries.values.last().component?.dismiss()

                    return true
                }
            }

            return false
        }

        /**
         * Callers must check hasPopups first, because last() on an empty collection throws
         * NoSuchElementException.
         */
        fun dismissLastPopup() {

            popupEntries.values.last().component?.dismiss()
        }

        fun refreshPopups() {

            // Iterates over a copy, since removePopup may add queued popups to the map while this
            // loop runs.
            popupEntries.values.toList().forEach { it.component?.let { removePopup(it, DEFAULT_TRANSITION_TIME) } }
        }

        /**
         * For example, an active LOW popup with an URGENT one pending gives true.
         */
        fun hasPendingHighPriority() : Boolean {

            if (activePopup?.popupPriority == Priority.HIGH || activePopup?.popupPriority == Priority.URGENT)
                return true

            if (hasUrgentItems(queuedPopups))
                return true

            if (hasUrgentItems(pendingPopups))
                return true

            return false
        }

        private fun dismissOnOutsideTap(tap : Tap) : Boolean {

            // Every entry is visited, but only the active popup's bounds are tested, and the
            // result is true whatever the tap hit.
            popupEntries.entries.forEach {

                if (it.value.component !== activePopup?.popupComponent)
                    return@forEach

                val strayPopup = it.value.component as ComponentView

                // Edges are inclusive, so a tap exactly on a popup's bounds counts as inside. Only
                // the active popup's bounds are checked, so a tap outside it dismisses it once.
                if ((tap.touch.x < strayPopup.globalRect.left || tap.touch.x > strayPopup.globalRect.right) || (tap.touch.y < strayPopup.globalRect.top || tap.touch.y > strayPopup.globalRect.bottom))
                    activePopup?.popupComponent?.dismiss()
            }

            return true
        }

        private fun hasUrgentItems(items : List<PopupState>) : Boolean {

            for (item in items)

                if (item.popupPriority == Priority.HIGH || item.popupPriority == Priority.URGENT)
                    return true

            return false
        }
    }

    /**
     * Holds one popup, root and position at a time. register replaces them and invalidates layout,
     * and updateLayout then centres the popup on the root both ways when the position is Centered.
     */
    class PopupPositioner : LayoutValidatable {

        var position: PopupPosition? = null

        private var popup: ComponentView? = null

        private var root: ComponentView? = null

        fun register(popup: AnimatedVisibility, root: ComponentView, position : PopupPosition) {

            this.position = position

            this.root = root

            // A popup that is not a ComponentView makes this cast throw ClassCastException.
            this.popup = popup as ComponentView

            ValidationManager.instance.invalidateLayout(this)
        }

        override fun updateLayout() {

            // If any of the three is still unset, layout is left untouched; these checks also make
            // the !! below hold.
            popup ?: return
            root ?: return
            position ?: return

            when (position) {

                PopupPosition.Centered -> {

                    ComponentView.alignment.centerHorizontally(root !!, popup !!)

                    ComponentView.alignment.centerVertically(root !!, popup !!)
                }

                else -> {}
            }
        }

        override var needsLayout = false

        override var nestLevel = 0

        companion object {

            /**
             * One positioner is shared by both add methods.
             */
            private val sharedInstance = PopupPositioner()

            fun getSharedInstance(): PopupPositioner {

                return sharedInstance
            }
        }
    }
}
