/*
 * Pushes balance updates from the shared user balance model into a bridged web view as a
 * JavaScript call, and turns any message from the page into a refresh request on that model. It
 * registers as a listener on construction and holds the view only weakly, so calls are skipped
 * once the view is gone.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.MessageType
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.gen6.util.BalanceListener
import com.calbeza.gen6.util.BalanceModel
import com.calbeza.gen6.util.JsonUtil
import java.lang.ref.WeakReference

class BalanceWebBridge(webView: BridgedWebView) : MessageHandler, BalanceListener {
    private val webViewRef = WeakReference(webView)

    init {
        GlobalState.user.balanceModel.addListener(this)
    }

    override fun onBalanceChanged(model: BalanceModel) {
        // Only when both balances are null is the first tag chosen, and the content is then
        // embedded as a quoted string; otherwise it is serialized to JSON.
        val balance = if (model.primaryBalance == null && model.secondaryBalance == null) "SPTBK_BAL" else "SPTBK_BAL2"
        val privateSubscribe = NativeCallbacks.nameOf(NativeAppCallback.PrivateSubscribe)
        if(balance == "SPTBK_BAL2") {
            val contentJson = JsonUtil.getCachedGson().toJson(model.content)
            webViewRef.get()?.evaluateJavaScript("$privateSubscribe(\"${MessageType.INITIAL_TOPIC_LOAD.code}\",\"${balance}\"," + contentJson + ")")
        } else {
            webViewRef.get()?.evaluateJavaScript("$privateSubscribe(\"${MessageType.INITIAL_TOPIC_LOAD.code}\",\"${balance}\",\"${model.content}\")")
        }
    }

    override fun postMessage(message: String) {
        // The message text is ignored; any post from the page just asks for fresh data.
        GlobalState.user.balanceModel.requestRefresh()
    }
}
