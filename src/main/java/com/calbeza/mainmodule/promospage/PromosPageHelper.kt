/*
 * A bridged web view that shows the promos page and reports navigation to a weakly held
 * PromosPageDelegate. openPromosPage registers the Extra message handler, lays a loading page view
 * over itself and loads the URL. When loading ends, onFinishLoad removes the helper from
 * delegates, clears the page view and attaches the footer. Back and menu callbacks branch on
 * offersTabBarItem: as a tab-bar item, back goes to onOffersBack; otherwise the page tears itself
 * down. promosPageOpen gates loadOffersUrl and decides whether the menu callbacks make the view
 * visible again.
 */
package com.calbeza.mainmodule.promospage

import android.content.Context
import app.cardconfig.CardConfigLoader
import app.cardconfig.WebLinkId
import app.cardstack.LoadingWebView
import app.cardstack.PageDelegate
import app.theme.ThemePresets
import com.calbeza.cardstack.CardPageHost
import com.calbeza.footermodule.FooterView
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.gen6.ui.after
import com.calbeza.mainmodule.FooterHost
import com.calbeza.membersmenumodule.MembersMenuHost
import com.calbeza.membersmenumodule.MembersMenuModule
import logging.LogLevel
import java.lang.ref.WeakReference

open class PromosPageHelper(context: Context)   :
    BridgedWebView(context),
    FooterHost, WebBridgeListener, CardPageHost, PageDelegate, MembersMenuHost{

        /**
         * Top offset of this view and of its page view. It is also subtracted from the viewport
         * height together with the footer offset.
         */
        var currentY = 0f
        /**
         * The owner is held weakly, so every call made through it is skipped once the owner is
         * gone.
         */
        var promosPageDelegate: WeakReference<PromosPageDelegate>? = null
        override var oldWebviewHeight: Int = 0
        override var screenResized: Boolean = false

        private  var pageView: LoadingWebView? = null
        private val membersMenuModule by lazy { MembersMenuModule(context) }
        private val footerModule by lazy { FooterView(context) }
        var promosPageOpen = false
            private set
        var gameID : String? = null
        /**
         * When true, back and menu open go to the owner's offers callbacks instead of closing the
         * page.
         */
        var offersTabBarItem = false

        /**
         * A non-null footer is attached through FooterHost before it is stored; setting null only
         * clears the field.
         */
        override var footer: ComponentView? = null
            set (value) {
                value?.let { super<FooterHost>.attachFooter(it) }
                field = value
            }

        override var footerHeight  = 0f
        /**
         * Each read returns a new lambda, and running that lambda calls onBack.
         */
        override val onDrawCallback: () -> Unit
            get() = run {
                {
                    onBack()
                }
            }

        /**
         * Example: a viewport height of 800, a footer offset of 60 and currentY 40 give a height
         * of 700 at y 40. A missing owner counts as an offset of 0.
         */
        override fun onFirstAttach() {
            super.onFirstAttach()
            suspended = false
            backgroundColor = ThemePresets.PresetBrown1
            // Fill the viewport, leaving room for the delegate's footer offset below the current y
            UiState.registerObserver(this){ metrics ->
                height = metrics.height - ((promosPageDelegate?.get()?.getFooterOffset()?.toFloat() ?: 0f) + currentY)
                width = metrics.width
                y = currentY
            }
            percentWidth = ScreenMetrics.defaultPercentWidth()
        }

        fun attachMembersMenu() {
            promosPageDelegate?.get()?.onOffersTabBarAttached(offersTabBarItem)
            membersMenuModule.delegate = this
            // The menu shows over the page, as wide as it, in the popup layer as the header's does; closeMenu takes it off.
            membersMenuModule.width = width
            PopupManager.addPopup(membersMenuModule, 0f)
            membersMenuModule.didShow()
            // After the after(0.2f) delay the page hides. openMenu, resetMenu and closeMenu make
            // it visible again, but only while promosPageOpen is true.
            after(0.2f) { visible = false }
        }

        fun openPromosPage(url: String, ) {
            // The old handler is removed before the new one is registered, so repeated opens leave
            // a single Extra handler. The contains check likewise keeps this helper out of
            // delegates twice.
            unregisterMessageHandler(JsMessageType.Extra)
            if (!delegates.contains(this)) delegates.add(this)
            registerMessageHandler(PromosPageHandler(this), JsMessageType.Extra)
            attachPageView()
            loadUrl(url)
            promosPageOpen = true
        }

        fun loadOffersUrl(){
            // Nothing happens unless a page is open. An empty configured URL is logged as an error
            // and nothing is loaded.
            if(!promosPageOpen) return;
            val url: String = CardConfigLoader.getInstance().getUrlById(WebLinkId.OFFERS)
            if(url.isNotEmpty()) {
                loadUrl(url)
            } else {
                GlobalState.logger().log("Error in PromosPage onUserLoginStatusChanged, url can not be found", LogLevel.ERROR)
            }
        }
        fun onBack() {
            // The tab-bar path keeps the web view and its handler alive and leaves promosPageOpen
            // true.
            if(offersTabBarItem){
                promosPageDelegate?.get()?.onOffersBack()
            } else {
                // Handlers and the footer stem are removed and the view destroyed before the owner
                // is told. promosPageOpen is cleared last.
                unregisterMessageHandlers()
                (footer as? FooterView)?.detachStem()
                destroy()
                promosPageDelegate?.get()?.onBack()
                promosPageOpen = false
            }
        }
        override fun reset() {}

        override fun openMenu() {
            restoreVisibilityIfOpen()
            if(offersTabBarItem){
                promosPageDelegate?.get()?.onOffersOpen()
            }
        }

        override fun resetMenu() {
            promosPageDelegate?.get()?.onOffersTabBarUpdated(offersTabBarItem)
            restoreVisibilityIfOpen()
            // Because onBack runs here, a reset closes the page unless the helper is a tab-bar
            // item.
            onBack()
        }

        override fun closeMenu() {
            PopupManager.removePopup(membersMenuModule, 0f)
            promosPageDelegate?.get()?.onOffersTabBarUpdated(offersTabBarItem)
            restoreVisibilityIfOpen()
        }

        override fun showPage(tab: NavigationTab, pageData: String){
            promosPageDelegate?.get()?.showPage(tab, pageData)
        }
        private fun unregisterMessageHandlers(){
            unregisterMessageHandler(JsMessageType.Extra)
        }

        private fun restoreVisibilityIfOpen() { if (promosPageOpen) visible = true }

        override val content get() = promosPageDelegate?.get()?.content
        override fun onLoadComplete() {}
        override fun onFinishLoad() {
            // Removes this helper from delegates by reference; if it is absent, nothing happens.
            delegates.indexOfFirst { it === this }.takeIf { it >= 0 }?.let { delegates.removeAt(it) }
            clearPromosPage()
            footerModule.delegate = this
            // Each finished load attaches the same lazily created footer again through the footer
            // setter.
            footer = footerModule
        }
        override fun onWebViewClose() {}
        override fun onWebViewPause() {}
        /**
         * The base check still runs, but its result is discarded and false is returned for every
         * URL.
         */
        override fun shouldHandleUrl(url: String): Boolean { super<WebBridgeListener>.shouldHandleUrl(url); return false  }
        override fun onPageReload() { requestChildUpdate() }
        override fun onPageRendered(){}
        override fun onSuspendChanged(isSuspended: Boolean) {}
        override fun onWebPageReady() {}

        private fun clearPromosPage() {
            allowScrolling = true
            // The page view is reloaded, laid out and dropped only once, so later calls only
            // enable scrolling. Whichever comes first, the render-end callback or onFinishLoad,
            // does this work.
            pageView?.let {
                it.reloadPage()
                it.onLayoutPass()
                pageView = null
            }
        }

        private fun attachPageView() {
            // If a page view already exists, it gets a layout pass before its reference is
            // replaced.
            pageView?.onLayoutPass()
            pageView = PromosPageView(context).apply {
                targetUrl = ""
                includeInLayout = false
                height = this@PromosPageHelper.height
                delegate = this@PromosPageHelper
                webview = this@PromosPageHelper
                y = currentY

                this@PromosPageHelper.addRenderEndCallback { clearPromosPage() }

                UiState.registerObserver { metrics ->
                    height = metrics.height
                    width = metrics.width
                    y = currentY
                }

                percentWidth = ScreenMetrics.defaultPercentWidth()
                this@PromosPageHelper.addChild(this)
            }
        }
}
