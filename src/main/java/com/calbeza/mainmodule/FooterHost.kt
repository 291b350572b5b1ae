package com.calbeza.mainmodule

import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.ComponentView

/**
 * A web view that carries the native footer under its page. The footer is a child of the host,
 * kept at the bottom of the page content and moved with it on every draw of the web view (a
 * scroll draws too). The page is given a bottom padding of the footer's height, so its last
 * content is not hidden under the footer. Implemented by BridgedWebView subclasses; for any other
 * implementer the defaults do nothing.
 */
interface FooterHost {

    var footer: ComponentView?

    /** The footer height the page was last padded for, in dp. */
    var footerHeight: Float

    val onDrawCallback: () -> Unit

    /** True when the last draw saw the web view at a different height than the draw before. */
    var screenResized: Boolean

    /** The web view height, in px, at the last draw. */
    var oldWebviewHeight: Int

    /**
     * Adds the footer to the host and follows the web view's draws from then on. Implementers
     * call it from the footer setter, before they store the footer.
     */
    fun attachFooter(footer: ComponentView) {
        val host = this as? BridgedWebView ?: return
        host.addChild(footer)
        host.webview.onDrawCallback = { onWebviewDrawn() }
    }

    fun onWebviewDrawn() {
        val host = this as? BridgedWebView ?: return
        val webviewHeight = host.webview.height
        screenResized = webviewHeight != oldWebviewHeight
        oldWebviewHeight = webviewHeight
        refreshFooterLayout()
    }

    /**
     * Places the footer in the page's bottom padding: for example, with content 2000 dp tall
     * (padding included), a 100 dp footer and the page scrolled by 300 dp, the footer's top is at
     * 1600 dp in the host. A new footer height pads the page again.
     */
    fun refreshFooterLayout() {
        val host = this as? BridgedWebView ?: return
        val footer = footer ?: return
        footer.width = host.width
        if (footer.height != footerHeight) {
            footerHeight = footer.height
            host.evaluateJavaScript("document.body.style.paddingBottom='${footerHeight}px'")
        }
        footer.y = host.webview.contentHeight - footerHeight - ComponentView.divideByDensity(host.webview.scrollY.toFloat())
    }
}
