package com.calbeza.mainmodule

import android.content.Context
import app.cardconfig.CardConfigLoader
import app.cardconfig.WebLinkId
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.UiState
import com.calbeza.headermodule.HeaderModule
import com.calbeza.mainmodule.promospage.PromosPageDelegate
import com.calbeza.mainmodule.promospage.PromosPageHelper
import com.calbeza.mainmodule.tabs.TabHeightListener
import logging.LogLevel
import java.lang.ref.WeakReference

class OffersPage(context: Context) : ManifestHolder(context), TabHeightListener {
    override var contentName: String = "Offers"

    private val promosPage = PromosPageHelper(context)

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
    private var insetTopHeight: Float = 0f
        set(value) {
            if (field != value) {
                field = value
                promosPage.requestChildUpdate()
                requestChildUpdate()
            }
        }

    private val offersURL: String get() {
        return CardConfigLoader.getInstance().getUrlById(WebLinkId.OFFERS)
    }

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

    fun setPromosDelegate(offersDelegate: PromosPageDelegate) {
        promosPage.setPromosPageDelegate(WeakReference(offersDelegate))
    }

    fun refreshContent(){
        header.showIndicatorIfAttached()
        updateHeader()
    }

    fun loadOffers(){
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

    override fun resetToFoundationNow() {
        super.resetToFoundationNow()
        promosPage.loadUrl(offersURL)
    }

    override fun onFirstAttach() {
        UiState.registerObserver { metrics ->
            insetTopHeight = metrics.insetTop
        }
        promosPage.setOffersTabBarItem(true)
        promosPage.setCustomUserAgent(userAgent = "${webView.webview.settings.userAgentString} gen6em")
        addChild(promosPage)
        promosPage.loadInitialUrl(offersURL)

        super.onFirstAttach()
    }
}
