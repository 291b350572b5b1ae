/*
 * Offers tab that hosts a promos page helper and a header module on top of the web-history
 * controller. On first attach it follows the screen's top inset, sets up the promos page and opens
 * the offers URL from the card config. Height and inset changes go to the promos page and trigger
 * a child update, and loadOffers and resetToFoundation reload the same URL.
 */
package com.calbeza.mainmodule

import android.content.Context
import app.cardconfig.CardConfigLoader
import app.cardconfig.WebLinkId
import com.calbeza.cardstack.WebFooterView
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.UiState
import com.calbeza.headermodule.HeaderModule
import com.calbeza.mainmodule.promospage.PromosPageDelegate
import com.calbeza.mainmodule.promospage.PromosPageHelper
import com.calbeza.mainmodule.tabs.TabHeightListener
import logging.LogLevel
import java.lang.ref.WeakReference

class OffersPage(context: Context) : WebHistoryController(context), TabHeightListener {
    override var contentName: String = "Offers"

    // The offers tab has no injected fields of its own.
    override fun injectOnce() {}

    // The tab shows its promos page; the stack's own web view is not put over it.
    override fun onWebViewAttached(webView: WebFooterView) {}

    private val promosPage = PromosPageHelper(context)

    /**
     * Only a real change is passed on to the parent and the promos page, so setting an equal value
     * causes no extra layout pass.
     */
    override var height: Float = super.height
        set(value) {
            if (field != value) {
                field = value
                super.height = value
                promosPage.height = value
                requestChildUpdate()
            }
        }

    private val header = HeaderModule(context)
    /**
     * Set from UI metrics and from onHeightChanged; a change refreshes both the promos page and
     * this view's children.
     */
    private var insetTopHeight: Float = 0f
        set(value) {
            if (field != value) {
                field = value
                promosPage.requestChildUpdate()
                requestChildUpdate()
            }
        }

    /**
     * Read from the config on every access, so each load uses the current value.
     */
    private val offersURL: String get() {
        return CardConfigLoader.getInstance().getUrlById(WebLinkId.OFFERS)
    }

    /**
     * Stores the reported height as the top inset, then aligns the promos page's position and
     * height with this view.
     */
    override fun onHeightChanged(h: Float) {
        insetTopHeight = h
        promosPage.currentY = y
        promosPage.height = height
        requestChildUpdate()
    }

    override fun onChildrenUpdate() {
        promosPage.currentY = y
        promosPage.height = height
        super.onChildrenUpdate()
    }

    /**
     * Kept as a weak reference, so the promos page does not hold the delegate alive.
     */
    fun setPromosDelegate(offersDelegate: PromosPageDelegate) {
        promosPage.promosPageDelegate = WeakReference(offersDelegate)
    }

    override fun refreshContent(){
        header.showIndicatorIfAttached()
        updateHeader()
    }

    fun loadOffers(){
        // An empty URL is logged rather than passed to the promos page.
        if(offersURL.isNotEmpty()) {
            promosPage.loadUrl(offersURL)
        }
        else{
            GlobalState.logger.log("Error in PromosPage onUserLoginStatusChanged, url can not be found", LogLevel.ERROR)
        }
    }

    fun updateHeader() {
        header.onLayoutPass()
    }

    fun attachHeader() {
        addChild(header)
        header.restoreIndicatorState()
    }

    override fun resetToFoundation() {
        super.resetToFoundation()
        promosPage.loadUrl(offersURL)
    }

    override fun onFirstAttach() {
        UiState.registerObserver { metrics ->
            insetTopHeight = metrics.insetTop
        }
        promosPage.offersTabBarItem = true
        // Reads the web view's settings, so that view has to exist before the parent's
        // onFirstAttach runs.
        promosPage.customUserAgent = ("${webView.webview.settings.userAgentString} gen6em")
        addChild(promosPage)
        promosPage.openPromosPage(offersURL)

        // The parent's attach runs last, after the promos page has been added and opened.
        super.onFirstAttach()
    }
}
