/*
 * Tracks in-app navigation state: the current and previous tab, the raw page data strings, a
 * per-tab classification and a capped history of Navigation entries. Changes are passed on to
 * registered NavigationDelegate objects. Page strings enter through navigateTo, which may parse a
 * classification from them. Classifications reported for a tab go through reportClassification,
 * which can hold a change back when a registered authorizer refuses it. A held navigation stays in
 * pendingNavigation until completePendingNavigation runs its handler and, on success, records it
 * in history.
 */
package com.calbeza.gen6.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.OffersHeaders
import com.calbeza.gen6.reporting.ProcessStateReporter
import com.calbeza.gen6.reporting.log
import delegation.Delegable
import delegation.DelegateList
import logging.EntryType
import logging.LogLevel

class AppNavigationManager private constructor() : Delegable<NavigationDelegate> {

    /**
     * Set only by navigateTo through updateClassification, separately from the per-tab map below.
     */
    var lastClassification: String? = null
        private set

    var currentPageData: String? = null
        private set

    var previousPageData: String? = null
        private set

    /**
     * The navigation awaiting a decision, plus the handler to call with that decision. At most one
     * is held, and a new request replaces it.
     */
    private var pendingNavigation: Pair<Navigation, (Boolean) -> Unit>? = null

    /**
     * Set by switchTab to the tab that was current, even when the new tab is the same one.
     */
    var previousTab: NavigationTab? = null

    /**
     * Delegates get onContentChanged only when the tab really changes; assigning the current value
     * again does nothing.
     */
    var currentTab: NavigationTab = NavigationTab.HOME
        set(value) {
            if (field == value)
                return

            field = value
            for (delegate in delegates.getDelegates())
                delegate.onContentChanged(value)
        }

    /**
     * A null value is ignored, so delegates never see a change to null. The per-tab map is not
     * touched here.
     */
    private fun updateClassification(value: String?) {
        if (value == null)
            return

        var oldValue = lastClassification
        lastClassification = value
        for (delegate in delegates.getDelegates())
            delegate.onClassificationChanged(oldValue, value)
    }

    @JvmName("switchTab")
    fun switchTab(content: NavigationTab) {
        previousTab = currentTab
        currentTab = content
    }

    private val delegates = DelegateList<NavigationDelegate>()

    override fun addDelegate(delegate: NavigationDelegate) {
        delegates.addDelegate(delegate)
    }

    override fun removeDelegate(delegate: NavigationDelegate) {
        delegates.removeDelegate(delegate)
    }

    override fun getDelegates(): ArrayList<NavigationDelegate> {
        return delegates.getDelegates()
    }

    /**
     * Called in registration order by requestNavigation and reportClassification. Each call
     * returns a Boolean, and a single false blocks the navigation.
     */
    private val authorizers = ArrayList<AnimationGroup>()

    /**
     * Holds the classification last set or reported while each tab was current; a tab with no
     * entry gives null.
     */
    private val classificationsByTab = mutableMapOf<NavigationTab, String?>()

    fun getClassificationFor(tab: NavigationTab): String? {
        return classificationsByTab[tab]
    }

    /**
     * Stores the value for the current tab even when it is unchanged, but logs and notifies
     * delegates only on a change. Unlike reportClassification, it adds nothing to history.
     */
    fun setClassification(classification: String) {
        val originalClassification = classificationsByTab[currentTab]
        classificationsByTab[currentTab] = classification

        if (classification == originalClassification) {
            return
        }

        GlobalState.logger.log(
            message = "Changing classification", level = LogLevel.INFO, metaData = mapOf(
                "Current content" to currentTab.toString(), "Classification" to classification
            ), entryType = EntryType.NAVIGATION_ENTRY
        )
        for (delegate in delegates.getDelegates())
            delegate.onClassificationChanged(originalClassification, classification)
    }

    /**
     * Runs the stored handler first, then pushes the pending navigation onto history when complete
     * is true; with nothing pending it does nothing. For a change held by reportClassification,
     * passing false makes the handler push the earlier entry and send delegates back to that
     * entry's tab.
     */
    fun completePendingNavigation(complete: Boolean) {
        pendingNavigation?.second?.invoke(complete)

        if (complete) {
            pendingNavigation?.let {
                this.navigationStack.push(it.first)
            }
        }

        pendingNavigation = null
    }

    /**
     * Logs a warning with the authorization type and passes the same arguments on to every
     * delegate.
     */
    fun onExternalNavigationFailed(context: Context, sender: Any?, type: String) {
        GlobalState.logger.log(
            message = "External navigation authorization failed", level = LogLevel.WARN, metaData = mapOf(
                "Authorization type" to type
            ), entryType = EntryType.NAVIGATION_ENTRY
        )
        for (delegate in getDelegates())
            delegate.onExternalNavigationFailed(context, sender, type)
    }

    val classificationForCurrentTab: String?
        get() = classificationsByTab[currentTab]

    private val navigationStack = NavigationHistory()

    /**
     * Bounded history: once 500 entries are held, each push drops the oldest, so the size stays at
     * 500.
     */
    class NavigationHistory {
        private val entries = ArrayList<Navigation>()

        fun push(navigation: Navigation) {
            if (this.entries.size == MAX_SIZE) {
                entries.removeAt(0)
            }
            this.entries.add(navigation)
        }

        fun peek(): Navigation? {
            return this.entries.lastOrNull()
        }

        // Returns the backing list itself, so later pushes show through it.
        fun getEntries(): List<Navigation> = this.entries

        // Returns the entry below the top: with entries [A, B, C] it gives B, and with fewer than
        // two entries it gives null.
        fun peekPrevious(): Navigation? {
            if (entries.size <= 1) {
                return null
            }

            return this.entries[this.entries.size - 2]
        }

        companion object {
            private const val MAX_SIZE = 500
        }
    }

    fun reportClassification(context: Context, classification: String?) {

        GlobalState.logger
            .log(
                message = "Current classification reported",
                level = LogLevel.INFO,
                metaData = mapOf("Classification" to (classification ?: "")),
                entryType = EntryType.NAVIGATION_ENTRY
            )

        // -1 is the home classification identifier
        if (classification == "-1" && currentTab != NavigationTab.HOME) {
            log("Home classification reported outside of home tab, ignoring")
            return
        }

        // The map is updated before authorizers are asked, so it keeps the new value even when the
        // change is held back.
        val originalClassification = classificationsByTab[currentTab]
        classificationsByTab[currentTab] = classification

        if (authorizers.isNotEmpty()) {
            val navigation = this.navigationStack.peek()
            val previousNavigation = this.navigationStack.peekPrevious()
            // Authorizers are asked only when the top entry has no classification and the entry
            // below it belongs to another tab, which is the case of a tab switch whose
            // classification arrives now.
            if (navigation != null && previousNavigation != null && navigation.getClassificationIdentifier() == null && previousNavigation.getNavigationTab() != navigation.getNavigationTab()) {
                val newClassification = Navigation(
                    classificationId = classification,
                    tab = currentTab
                )

                // map calls every authorizer, even after one has refused.
                val allRequirements = authorizers.map { it(context, previousNavigation, newClassification) }

                if (allRequirements.isNotEmpty() && allRequirements.any { it.not() }) {
                    // Keeps the top entry as pending and returns without pushing history or
                    // notifying delegates.
                    pendingNavigation = Pair(navigation) { complete: Boolean ->
                        // When refused, go back to the tab of the previous navigation
                        if (!complete) {
                            previousNavigation.getNavigationTab()?.let { tab ->
                                this.navigationStack.push(previousNavigation)
                                for (delegate in delegates.getDelegates())
                                    delegate.onTabChanged(tab)
                            }
                        }
                    }
                    return
                }
            }
        }

        // A repeated report also stops here, so duplicates add no history entry.
        if (classification == originalClassification)
            return

        GlobalState.logger.log(
            message = "Changing classification",
            level = LogLevel.INFO,
            metaData = mapOf(
                "Current content" to currentTab.toString(),
                "Classification" to "${classification ?: ""}"
            ),
            entryType = EntryType.NAVIGATION_ENTRY
        )

        val newClassification = Navigation(
            classificationId = classification,
            tab = currentTab
        )

        // A null classification is still pushed when it differs from the stored one, though no
        // delegate is told about it below.
        this.navigationStack.push(newClassification)

        for (delegate in delegates.getDelegates())
            if (classification != null)
                delegate.onClassificationChanged(originalClassification, classification)
    }

    fun requestNavigation(
        context: Context,
        navigation: Navigation,
        completionHandler: (Boolean) -> Unit
    ) {
        // Stored before the authorizers are asked, so a refusal leaves it pending for
        // completePendingNavigation.
        pendingNavigation = Pair(navigation, completionHandler)

        if (authorizers.isNotEmpty()) {
            val allRequirements = authorizers.map {
                // navigation is the current top of history, which is null when history is empty.
                it(
                    context = context, navigation = this@AppNavigationManager.navigationStack.peek(),
                    pendingNavigation = navigation,
                )
            }

            if (allRequirements.isNotEmpty() && allRequirements.any { it.not() })
                return
        }

        // The handler runs before the push, so it sees history without this navigation.
        completionHandler(true)
        this.navigationStack.push(navigation)
        pendingNavigation = null
    }

    fun notifyTabSwitched(tab: NavigationTab) {
        for (delegate in delegates.getDelegates())
            delegate.onTabChanged(tab)
    }

    /**
     * For page data starting with '#', the previous and current page strings are updated and a
     * classification is parsed from the data. Other strings are only logged and forwarded to
     * delegates.
     */
    fun navigateTo(pageData: String, flags: Int? = null, offersHeaders: OffersHeaders? = null) {
        val firstChar = pageData.firstOrNull()

        if (firstChar == '#') {
            previousPageData = currentPageData
            currentPageData = pageData

            // Example: "#I^123#rest" gives "123". When no '#' follows the code, no classification
            // is set.
            if (pageData.indexOf("#I^") > -1) {
                with(pageData.substringAfter("#I^", pageData)) {
                    with(indexOf("#")) {
                        if (this > -1) {
                            updateClassification(substring(startIndex = 0, endIndex = this))
                        }
                    }
                }
            } else {
                val components = pageData.split("#")
                if (components.size < 2) {
                    val errorDescription = "navigateTo() called with invalid page data"
                    GlobalState.logger
                        .log(
                            message = errorDescription,
                            level = LogLevel.ERROR,
                            metaData = mapOf("Page data" to pageData)
                        )
                    return
                }

                // Example: "#HO#x" maps to "-1", the home classification. "#SP#C42" has no listed
                // code, so its third part "C42" loses its first character and gives "42". "#SP"
                // has no third part, so it is rejected after the page strings were updated, and
                // delegates never see it.
                val identifier = components[1]
                val classificationIdentifier = when (identifier) {
                    "AO" -> "-3"
                    "HO" -> "-1"
                    "AB" -> "-4"
                    "IP" -> "-2"
                    else -> {
                        if (components.size < 3) {
                            val errorDescription = "navigateTo() called with invalid page data"
                            GlobalState.logger
                                .log(
                                    message = errorDescription,
                                    level = LogLevel.ERROR,
                                    metaData = mapOf("Page data" to pageData)
                                )
                            return
                        }

                        components[2].drop(1)
                    }
                }

                updateClassification(classificationIdentifier)
            }

        }

        GlobalState.logger.log(
            message = "Navigating to a different page", level = LogLevel.INFO, metaData = mapOf(
                "Page data" to pageData
            ), entryType = EntryType.NAVIGATION_ENTRY
        )

        // Hash pages and strings containing '|' reach delegates at once; all others are handed to
        // GlobalState.validator.postCallback.
        if (firstChar == '#' || pageData.contains("|")) {
            for (delegate in delegates.getDelegates()) {
                delegate.onPageNavigated(pageData, flags, offersHeaders)
            }
        } else {
            GlobalState.validator.postCallback {
                for (delegate in delegates.getDelegates()) {
                    delegate.onPageNavigated(pageData, flags, offersHeaders)
                }
            }
        }
    }

    /**
     * Finds the newest history entry on a tab other than the current one and tells delegates to
     * change to that tab. History and currentTab are left as they are, and nothing is sent if that
     * entry has no tab.
     */
    fun navigateBack() {
        val navigationEntry = this.navigationStack.getEntries().lastOrNull {
            it.getNavigationTab() != this.currentTab
        }

        navigationEntry?.getNavigationTab()?.let {
            log("Navigating back to ${navigationEntry.getNavigationTab()}")
            for (delegate in delegates.getDelegates()) {
                delegate.onTabChanged(it)
            }
        }
    }

    /**
     * Duplicates are found by identity, logged as errors and not added.
     */
    fun registerAuthorizer(authorizer: AnimationGroup) {
        if (this.authorizers.find { it === authorizer } != null) {
            val errorDescription = "Navigation Authorizer already registered"
            GlobalState.logger.log(
                message = errorDescription, level = LogLevel.ERROR, metaData = mapOf(
                    "Authorizer" to authorizer.toString()
                )
            )

            return
        }

        this.authorizers.add(authorizer)
    }

    companion object {
        /**
         * Created on first access through lazy and shared by the companion helpers.
         */
        val instance: AppNavigationManager by lazy { AppNavigationManager() }

        @JvmName("addDelegate")
        fun addDelegate(delegate: NavigationDelegate) {
            instance.addDelegate(delegate)
        }

        @JvmName("openInBrowser")
        fun openInBrowser(context: Context, url: String) {
            val pageLink = Uri.parse(url) ?: run {
                GlobalState.logger.log(
                    message = "AppNavigationManager.navigateIntoBrowser: unable to convert string to URL object",
                    level = LogLevel.ERROR,
                    metaData = mapOf(
                        "Url" to url
                    )
                )
                return
            }

            // Opens the URL through an ACTION_VIEW intent started from the given context.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = pageLink

            context.startActivity(intent)
        }

        fun navigateTo(pageData: String, flags: Int? = null, offersHeaders: OffersHeaders? = null) {
            instance.navigateTo(pageData, flags, offersHeaders)
        }

        @JvmName("removeDelegate")
        fun removeDelegate(delegate: NavigationDelegate) {
            instance.removeDelegate(delegate)
        }

        fun notifyTabSwitched(tab: NavigationTab) {
            instance.notifyTabSwitched(tab)
        }

        /**
         * Reports the tab's ordinal before switching, so the number depends on the enum's
         * declaration order.
         */
        fun logAndSwitchTab(content: NavigationTab) {
            ProcessStateReporter.setCurrentTab(content.ordinal)
            instance.switchTab(content)
        }
    }
}
