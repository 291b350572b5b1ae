/*
 * Root view that shows a StartupView first and then swaps in the MainModule navigation.
 * onFirstAttach adds the startup view and holds it only weakly. The startup callbacks insert
 * navigation at the startup view's position in the child list. A fade tween later releases the
 * startup view and clears the reference. The view also routes links to navigation tabs by path
 * segment and forwards configuration changes and persist calls to navigation.
 */
package com.calbeza.sportsbook

import android.content.Context
import android.content.res.Configuration
import app.theme.ThemePresets
import com.calbeza.geolocationmodule.GeolocationService
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.createTween
import com.calbeza.mainmodule.ConfigurationChangeListener
import com.calbeza.mainmodule.MainModule
import com.calbeza.startupmodule.StartupDelegate
import com.calbeza.startupmodule.StartupView
import logging.EntryType
import logging.LogLevel
import session.AppSessionDelegate
import session.AppSessionListener
import java.lang.ref.WeakReference

class SportsbookView(context: Context) : ComponentView(context), StartupDelegate, ConfigurationChangeListener, AppSessionListener, AppSessionDelegate {

    companion object {
        private const val hiddenAlpha = 0.0f
        private const val hiddenAlphaEnd = 0.0f
        private const val visibleAlpha = 1.0f
        private const val visibleAlphaEnd = 1.0f

        /**
         * Applies the tween's alpha to the startup view, and does nothing once that view is
         * collected or its reference is cleared.
         */
        private fun setViewAlpha(g: SportsbookView, alpha: Float) {
            g.delegateRef?.get()?.let { view ->
                view.alpha = alpha
            }
        }

        private fun setViewAlphaStep(g: SportsbookView, alpha: Float) {
            g.delegateRef?.get()?.let { view ->
                view.alpha = alpha
            }
        }

        /**
         * Releases the startup view, runs its layout pass, then clears the reference, so later
         * alpha updates and dismissals find nothing.
         */
        private fun dismissStartupView(g: SportsbookView) {
            g.delegateRef?.let { ref ->
                ref.get()?.release()
                ref.get()?.onLayoutPass()
                ref.clear()
            }
        }

        private fun refreshStartupLayout(g: SportsbookView) {
            g.onLayoutChanged()
        }
    }

    /**
     * Every use checks get() for null, because the startup view may already be gone.
     */
    private var delegateRef: WeakReference<StartupView>? = null
    private val navigation = MainModule(context)
    private var selectedChild: ComponentView? = null
    private var startupComplete: Boolean = false

    override fun onFirstAttach() {
        GeolocationService.instance.addDelegate(this)
        val startupView = StartupView(context)
        startupView.delegate = this
        delegateRef = WeakReference(startupView)
        addChild(startupView)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        val charcoal2 = ThemePresets.PresetCharcoal2
        graphics.fillRect(rect, charcoal2)
    }

    fun persistState() {
        navigation.notifyJalvedorUpdated()
    }

    fun navigateFromLink(fromLink: String) {
        // The "/AS/B2488" test must come before the broader "/AS/" test. For example,
        // "x/AS/B2488/y" opens RACING, while "x/AS/B1/" opens SPORTS. Links that match no segment
        // open HOME.
        if (fromLink.contains("/AS/B2488")) {
            navigation.showPage(NavigationTab.RACING, fromLink)
        } else if (fromLink.contains("/AS/")) {
            navigation.showPage(NavigationTab.SPORTS, fromLink)
        } else if (fromLink.contains("/AC/")) {
            navigation.showPage(NavigationTab.SPORTS, fromLink)
        } else if (fromLink.contains("/IP/")) {
            navigation.showPage(NavigationTab.INPLAY, fromLink)
        } else if (fromLink.contains("/MB/")) {
            navigation.showPage(NavigationTab.MYBETS, fromLink)
        } else if (fromLink.contains("/AX/")) {
            navigation.showPage(NavigationTab.SEARCH, fromLink)
        } else if (fromLink.contains("/OF/")) {
            navigation.showPage(NavigationTab.OFFERS, fromLink)
        } else {
            navigation.showPage(NavigationTab.HOME, fromLink)
        }
    }

    override fun onStartupFinished() {
        startupComplete = true
        navigation.setStartupComplete(true)
        delegateRef?.let { ref ->
            val children = children
            // If navigation is not a child yet, it is inserted at the startup view's index, or at
            // 0 when that view is no longer found. Otherwise the startup view fades from 1 to 0
            // over a 0.4 duration and is then dismissed.
            if (!children.contains(navigation)) {
                navigation.delayZoomIn = false
                val index = children.indexOfFirst { it === ref.get() }
                addSubviewAt(navigation, if (index != -1) index else 0)
            } else {
                navigation.delayZoomIn = true
                createTween({ alpha -> setViewAlpha(this, alpha) }, { visibleAlpha }, { hiddenAlpha }, 0.4f).onComplete { dismissStartupView(this) }
            }
        }
    }

    fun onStartupSkipped() {}

    fun onStartupIdle() {}

    override fun onSetupRequired() {
        startupComplete = true
        delegateRef?.let { ref ->
            navigation.delayZoomIn = true
            val child = selectedChild
            // With a selected child, navigation goes at that child's index. Without one, it goes
            // at the startup view's index, and indexOfFirst returns -1 when that view is gone.
            if (child != null) {
                val index = children.indexOf(child)
                addSubviewAt(navigation, index)
            } else {
                val children = children
                val index = children.indexOfFirst { it === ref.get() }
                addSubviewAt(navigation, index)
            }
        }
    }

    fun onLocationDisabled() {
        GlobalState.logger.log("Precise location services disabled", LogLevel.INFO, entryType = EntryType.GEOLOCATION_ENTRY)
    }

    fun onLocationReset() {
        selectedChild = null
        navigation.setStateSelectScreen(null)
        delegateRef?.let { ref ->
            selectedChild?.let { child ->
                val children = children
                val index = children.indexOfFirst { it === ref.get() }
                addSubviewAt(child, index)
            }
        }
    }

    override fun onSetupDismissed() {
        // Navigation gets this view as a weak delegate before its services start.
        navigation.delegate = WeakReference(this)
        navigation.initializeServices()
    }

    fun openLocationSettings() {
        GlobalState.logger.log("GeoLocation services disabled", LogLevel.INFO, entryType = EntryType.GEOLOCATION_ENTRY)
    }

    override fun onAppResumed() {}

    override fun onAppStart() {}

    override fun onAppConfigurationChanged(newConfig: Configuration) {
        navigation.applyConfigurationToWebView(newConfig)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The layout refresh is posted through GlobalState's validator rather than run inline
        // during attachment.
        GlobalState.getValidator().postCallback { refreshStartupLayout(this) }
    }

    fun onHomeTabReselected() {}

    override fun onLayoutRefresh() {
        // The fade runs only after either startup callback has set startupComplete, and the
        // startup view is dismissed when the fade completes.
        if (startupComplete) {
            navigation.delayZoomIn = false
            createTween({ alpha -> setViewAlphaStep(this, alpha) }, { visibleAlphaEnd }, { hiddenAlphaEnd }, 0.4f).onComplete { dismissStartupView(this) }
        }
    }

    fun navigateToPageData(pageData: String?) {
        if (pageData == null) return
        // Hash-separated page data becomes a path, so "#IP#B1" becomes "/IP/B1" and is routed to
        // INPLAY.
        val path = pageData.replace("#", "/")
        navigateFromLink(path)
    }
}
