package tracking

import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.ComponentView
import java.lang.ref.WeakReference

/**
 * The web view on screen and the tab content holding it, as the main module switches tabs. The web
 * view is set when the new content is attached, the content once the old one has been retired.
 * Both are held weakly, so a retired tab is not kept alive here.
 */
object WebViewTracker {
    private var activeWebView: WeakReference<BridgedWebView>? = null
    private var activeContent: WeakReference<ComponentView>? = null

    fun setActiveWebView(webView: BridgedWebView) {
        activeWebView = WeakReference(webView)
    }

    fun setActiveContent(content: ComponentView) {
        activeContent = WeakReference(content)
    }
}
