/*
 * Tracks which push topics the web page has subscribed to and decides whether a topic may be
 * delivered. Construction registers handlers for the subscribe, unsubscribe and send message types
 * and adds this object as a web view delegate. Topic requests and unsubscriptions add and remove
 * entries in a shared map that isTopicAllowed reads. Pausing or suspending clears that map; after
 * a pause, a delayed call passes the clock's time string to the subscribe handler, and on resume
 * the same happens once the reconnect script's callback runs.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.gen6.ui.after
import java.lang.ref.WeakReference

class PublicPushBridge(webView: BridgedWebView) : TopicBridgeDelegate, TopicUnsubscribeListener,
    WebBridgeListener {
    companion object {
        private fun sendSessionToken(bridge: PublicPushBridge) {
            bridge.subscribeHandler.onTimeSet(GlobalState.clock.timeString ?: "")
        }

        private fun sendSessionState(bridge: PublicPushBridge) {
            bridge.subscribeHandler.onTimeSet(GlobalState.clock.timeString ?: "")
        }

        private fun scheduleRefresh(bridge: PublicPushBridge, message: String?, payload: String?) {
            after(1f) { sendSessionState(bridge) }
        }
    }

    private val webViewRef = WeakReference(webView)

    private val subscribeHandler = WebTopicBridge(webView, this)

    /**
     * Only the presence of a key is read, and values are always true; pause and suspend replace
     * the whole map with an empty one.
     */
    private var topics = mutableMapOf<String, Boolean>()

    init {
        webView.registerMessageHandler(subscribeHandler, JsMessageType.PublicPushSubscribe)
        webView.registerMessageHandler(
            PushUnsubscribeBridge(this),
            JsMessageType.PublicPushUnsubscribe
        )
        webView.registerMessageHandler(PublicPushSendHandler(), JsMessageType.PublicPushSend)
        webView.addDelegate(this)
    }

    override fun onWebViewPause() {
        topics = mutableMapOf()
        after(1f) { sendSessionToken(this) }
    }

    override fun onSuspendChanged(suspended: Boolean) {
        if (suspended) {
            topics = mutableMapOf()
        } else {
            val webView = webViewRef.get() ?: return
            webView.evaluateJavaScript(
                NativeCallbacks.nameOf(NativeAppCallback.ReconnectPush) + "()",
                { message, payload -> scheduleRefresh(this, message, payload) })
        }
    }

    override fun isTopicAllowed(topic: String): Boolean {
        // A segment with no slash, such as a stem id, is allowed when that stem or any ancestor
        // carries a subscribed topic key; a stem without that key is looked up under the empty
        // string.
        if (topic.split("/").size == 1) {
            // Walk up the stem hierarchy looking for a subscribed topic
            var statelessStem = GlobalState.instance.store.findStem(topic)
            while (statelessStem != null) {
                if (topics[statelessStem.stemData[ComponentRegistry.topicKey] ?: ""] != null) {
                    return true
                }
                statelessStem = statelessStem.parent
            }
        } else {
            // For "a/b", "a" and "b" are each checked as single segments, so one allowed segment
            // allows the whole path.
            for (subTopic in topic.split("/")) {
                if (isTopicAllowed(subTopic)) {
                    return true
                }
            }
        }
        return topics[topic] != null
    }

    override fun onTopicRequested(topic: String) {
        topics[topic] = true
    }

    override fun onTopicUnsubscribed(topic: String) {
        topics.remove(topic)
    }

    override fun onWebPageReady() {}
    override fun onFinishLoad() {}
    override fun onPageReload() {}
    override fun onWebViewClose() {}
    override fun shouldHandleUrl(url: String): Boolean {
        super.shouldHandleUrl(url)
        return false
    }
}
