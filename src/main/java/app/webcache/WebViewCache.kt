package app.webcache

import android.content.Context
import android.view.ViewGroup
import com.calbeza.gen6.ui.BridgedWebView

/**
 * Keeps the web view of a hidden game card loaded, off screen, until the next game card has
 * loaded its own. Off unless [isCacheEnabled] is set.
 */
object WebViewCache {
    var isCacheEnabled: Boolean = false
    private var cached: BridgedWebView? = null

    /** A hidden card hands its web view over: it leaves the card and stays loaded here. */
    fun release(webView: BridgedWebView?, context: Context) {
        if (webView == null || webView === cached) return
        clear()
        (webView.parent as? ViewGroup)?.removeView(webView)
        cached = webView
    }

    /** A card has loaded its own web view: the kept one is no longer needed. */
    fun clear() {
        val view = cached ?: return
        cached = null
        if (view.parent == null) view.destroy()
    }
}
