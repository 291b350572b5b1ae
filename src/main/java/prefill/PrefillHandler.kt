package prefill

import com.calbeza.gen6.ui.BridgedWebView
import org.json.JSONObject

/**
 * Answers a members page's PROVE_PREFILL request (identity data to prefill its form). The app holds
 * no identity data of its own, so the page's callback hears that there is none and the page keeps
 * its form for the user to fill.
 */
object PrefillHandler {
    fun handle(message: String, webView: BridgedWebView) {
        val callback = JSONObject(message).optString("callback")
        if (callback.isNotEmpty()) {
            webView.evaluateJavaScript("$callback({\"message\": \"PROVE_PREFILL\", \"result\": false})")
        }
    }
}
