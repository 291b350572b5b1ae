package testsupport

import android.webkit.ValueCallback
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/**
 * Robolectric's web view keeps only the last script it was given; this one also keeps every script, in order, so a
 * test misses none that one main-thread task runs among others (a page's queued scripts, flushed together).
 * A test class takes it with @Config(shadows = [RecordingWebView::class]).
 */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        scripts.add(script)
        super.evaluateJavascript(script, callback)
    }

    companion object {
        val scripts = ArrayList<String>()
    }
}
