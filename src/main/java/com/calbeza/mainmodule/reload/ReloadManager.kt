/*
 * Coordinates an app-wide reload. requestReload checks preconditions, arms a 30-second timeout,
 * clears caches and subscriptions, then replays the HOME tab's Replayable. When HOME reports a
 * successful replay through onReplayFinished, tab-bar data is resubscribed, every other registered
 * tab is replayed, and the reload is reported as finished. The shared state (the reloading flag,
 * the timer and lastReloadType) is set when a reload starts and reset in finishReload, which also
 * sends the result to the delegates. Tabs must be registered through registerTabContent before a
 * reload, or the reload ends at once with webviewReplayError.
 */
package com.calbeza.mainmodule.reload

import android.os.Handler
import android.os.Looper
import com.calbeza.cardstack.Replayable
import com.calbeza.cardstack.ReplayListener
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.net.monitoring.NetworkMonitor
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.util.CountdownTimer
import com.calbeza.mainmodule.clearCache
import delegation.DelegateList
import delegation.Delegable
import logging.EntryType
import logging.LogLevel
import reloading.ReloadRequester
import reloading.ReloadType
import java.util.ConcurrentModificationException

class ReloadManager private constructor() : Delegable<ReloadDelegate> by DelegateList(), ReplayListener, ReloadRequester {

    private var lastReloadType: ReloadType? = null
    /**
     * Holds one Replayable per tab; the first one registered for a tab is kept.
     */
    private var replayables: MutableMap<NavigationTab, Replayable> = mutableMapOf()
    /**
     * True from notifyReloadStarted until finishReload runs with success or with any error other
     * than reloadInProgress.
     */
    private var reloading = false
    /**
     * The last tab passed to registerTabContent; switchTab reads it to decide whether to act at
     * all.
     */
    private var currentTab: NavigationTab? = null
    private var reloadTimer: CountdownTimer? = null

    override fun requestReload(type: ReloadType, ignoredUnsubscribeTopics: List<String>) {
        val logger = GlobalState.logger

        // Returns without telling any delegate. startReload sets isLoaded to false, so while it
        // stays false every further request also ends here.
        if (!GlobalState.sportsConfig.isLoaded) {
            return
        }

        // Safety Check: Are we currently reloading?
        if (reloading) {
            logger.log(
                "Unable to start application reload, reload in progress",
                LogLevel.WARN,
                entryType = EntryType.MODULE_LOAD_ENTRY
            )
            // finishReload ignores reloadInProgress, so the running reload keeps its flag and
            // timer and no delegate hears of this request.
            finishReload(type, Pair(false, ReloadError.reloadInProgress))
            return
        }

        // Safety Check: Is network connection available
        if (!NetworkMonitor.isConnected()) {
            logger.log(
                "Unable to start application reload, no internet connection is available",
                LogLevel.WARN,
                entryType = EntryType.MODULE_LOAD_ENTRY
            )
            // Nothing has started yet, so finishReload only resets the idle state and reports
            // networkError to the delegates.
            finishReload(type, Pair(false, ReloadError.networkError))
            return
        }

        // Set timer
        // How many seconds before timeout error?
        val timeoutSeconds = 30f
        // Kept in reloadTimer so finishReload can stop it once a result arrives; if it runs out
        // first, the reload ends with timeout.
        val timer = CountdownTimer(timeoutSeconds).apply {
            onFinished = {
                // The timeout is reported on the main thread
                Handler(Looper.getMainLooper()).post {
                    finishReload(type, Pair(false, ReloadError.timeout))
                }
            }
        }
        timer.start()
        reloadTimer = timer

        // Notify delegates that reload has started
        notifyReloadStarted()

        // Clean up caches and refresh subscriptions
        startReload(ignoredUnsubscribeTopics)

        // Set after startReload; wherever it is null, finishReload is called with
        // ReloadType.REPLAY instead.
        lastReloadType = type

        // Start with the home tab
        replayHomeTab()
    }

    /**
     * If the tab already has a Replayable, the new one is dropped and the stored one is bound to
     * this manager again; for example, registering A and then B for one tab keeps A. In both cases
     * the tab becomes currentTab.
     */
    fun registerTabContent(tab: NavigationTab, replayableContent: Replayable) {
        when (val item = replayables[tab]) {
            null -> {
                replayableContent.replayableDelegate = this
                replayables[tab] = replayableContent
            }
            else -> {
                item.replayableDelegate = this
            }
        }

        currentTab = tab
    }

    override fun onReplayStarted(replayable: Replayable) {
    }

    override fun onReplayFinished(succeeded: Boolean, replayable: Replayable) {
        // A replayable that is not in the map, compared by equality, is ignored.
        val finishedEntry = replayables.entries.find { it.value == replayable } ?: return

        // Switches to the last registered tab, or to HOME when none has been registered.
        switchTab(currentTab ?: NavigationTab.HOME)

        if (!succeeded) {
            GlobalState.logger.log(
                "Replay of tab failed",
                LogLevel.ERROR,
                metaData = mapOf("Tab" to finishedEntry.key.name)
            )
            // After a success lastReloadType is null, so a later failing non-home replay reports
            // ReloadType.REPLAY.
            finishReload(lastReloadType ?: ReloadType.REPLAY, Pair(false, ReloadError.webviewReplayError))
            return
        }

        // Only HOME's success completes the reload; results from other tabs matter only when they
        // fail.
        if (finishedEntry.key == NavigationTab.HOME) {
            reloadTabBarData()

            replayables.forEach { (tab, replayable) ->
                if (tab != NavigationTab.HOME) {
                    // Non-home tabs are replayed only after HOME succeeds, and success is reported
                    // without waiting for them.
                    replayable.replay()
                }
            }

            finishReload(lastReloadType ?: ReloadType.REPLAY, Pair(true, null))
        }
    }

    private fun startReload(ignoredUnsubscribeTopics: List<String>) {
        // requestReload returns early until something sets this back to true.
        GlobalState.sportsConfig.isLoaded = false

        clearCache()
        refreshSubscriptions(ignoredUnsubscribeTopics)

        // Iterate over a copy so delegates may change the list meanwhile
        delegates.toList().forEach { it.onDataCleared() }
    }

    private fun replayHomeTab() {
       // Without a HOME Replayable nothing can be replayed, so the reload ends at once;
       // lastReloadType is already set, so the requested type is reported.
       if (replayables[NavigationTab.HOME] == null) {
           finishReload(lastReloadType ?: ReloadType.REPLAY, Pair(false, ReloadError.webviewReplayError))
           return
       }


        replayables[NavigationTab.HOME]?.let {
            // Switch to the home tab
            switchTab(NavigationTab.HOME)

            it.replay()
        }
    }

    private fun reloadTabBarData() {
        // For example, languageId 1 and zoneId 2 give the topic OVInPlay_1_2.
        val inPlayTopic =
                "OVInPlay_${GlobalState.user.languageId}_${GlobalState.user.zoneId}"

        val tabBarUrl =
                "/apptabbarapi/v2/getdata?a=1&rrid=${GlobalState.user.racingRegionId}&"

        GlobalState.messageHandler.subscribe(
                inPlayTopic,
                handler = { GlobalState.store[it] })

        GlobalState.messageHandler.subscribe(
                "#TB#",
                url = tabBarUrl,
                handler = { GlobalState.store[it] })
    }

    private fun refreshSubscriptions(
        ignoredUnsubscribeTopics: List<String>,
    ) {

        // Message-handler topics are handled first, with the caller's list passed as an array;
        // both sources are unsubscribed before either one reconnects.
        GlobalState.messageHandler.unsubscribeAll(
                ignoredUnsubscribeTopics.toTypedArray()
        )

        GlobalState.dataFactory.unsubscribeAll()

        GlobalState.dataFactory.reconnect()
        GlobalState.messageHandler.reconnect()
    }

    private fun switchTab(to: NavigationTab) {
        // Checks the current tab, not the target: while currentTab is HOME, nothing is moved and
        // no delegate is notified.
        if (currentTab == NavigationTab.HOME) return

        replayables[NavigationTab.HOME]?.let {
            // Only a HOME content that is a ComponentView is moved: y becomes 9999 when switching
            // to HOME and 0 for any other tab.
            if (it is ComponentView) {
                when (to) {
                    NavigationTab.HOME -> it.y = 9999f
                    else -> it.y = 0f
                }
            }
        }

        // This will dispatch the new tab to the delegates
        delegates.forEach { next ->
            next.onTabSwitched(to, replayables[to])
        }
    }

    private fun notifyReloadStarted() {
        // Set before the delegates run, so a delegate that calls requestReload from onReloadBegin
        // gets reloadInProgress.
        reloading = true

        // This will notify the delegates that the reload has started
        delegates.forEach { next ->
            next.onReloadBegin()
        }
    }

    private fun finishReload(type: ReloadType, result: Pair<Boolean, ReloadError?>) {
        // If the reload is finished due to a reload already in progress, the reloading flag is already set, no need to do anything
        if (result.second == ReloadError.reloadInProgress) {
            return
        }

        // State is reset before the delegates are called, so reloading is already false when they
        // receive the result.
        reloadTimer?.stop()

        // Clear the last type
        lastReloadType = null

        // Unlock the reloading flag
        reloading = false

        // Destroy the timer
        reloadTimer = null

        // Captured so the error log can compare the count before and after a delegate changed the
        // list.
        val delegateCount = delegates.size

        // This will dispatch the reload result to the delegates
        try {
            // A ConcurrentModificationException stops the dispatch, so delegates after that point
            // get no result; the exception is logged and not rethrown.
            delegates.forEach { next ->
                next.onReloadEnded(type, result)
            }
        } catch (e: ConcurrentModificationException) {

            val t = Thread.currentThread().let {
                "Thread[id=${it.id}, name=${it.name}, state=${it.state}]"
            }

            val typeInfo = delegates.mapIndexed { index, it ->
                "[$index] = ${it::class.java.simpleName}@${System.identityHashCode(it)}"
            }

            GlobalState.logger.log(
                " List modified during iteration causing a ConcurrentModificationException",
                LogLevel.ERROR,
                metaData = mapOf(
                    "Error message" to (e.message ?: ""),
                    "Error cause" to e.cause.toString(),
                    "Thread info" to t,
                    "Delegate count before crash" to delegateCount.toString(),
                    "Delegate count" to delegates.size.toString(),
                    "Delegate types" to typeInfo.toString(),
                    "Collection type" to delegates::class.java.name,
                    "Result success" to result.first.toString(),
                    "Result error" to result.second.toString()
                ),
                stackTrace = e.stackTrace
            )
        }

    }

    companion object {
        /**
         * Created eagerly through the private constructor; ReloadProvider hands out this same
         * object.
         */
        val instance: ReloadManager = ReloadManager()
    }
}
