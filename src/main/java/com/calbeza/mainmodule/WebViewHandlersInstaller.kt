/*
 * Connects a bridged web view to native code by registering one message handler per JsMessageType
 * and adding the view to several native managers. Most handlers receive the web view so they can
 * call back into the page. remoteConfig goes to the pre-load handler and repository to the
 * quick-deposit handler. RacingPage calls registerWebViewHandlers from the step it posts when its
 * web view first attaches.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.sportsbook.App
import app.favourites.FavouritesManager
import app.twilio.BetCallHandler
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.pushnotificationslib.MatchAlertsBridge
import config2.RemoteConfig
import payment.PaymentSettings

class WebViewHandlersInstaller(
    private val remoteConfig: RemoteConfig,
    private val repository: PaymentSettings
) {
    /**
     * Each registerMessageHandler call binds one message type; the four CounterLogger types reuse
     * shared handlers from ActionEvents instead of creating new instances.
     */
    fun registerWebViewHandlers(webView: BridgedWebView) {
        webView.registerMessageHandler(PullDataProcessorCancelSubscribeHandler(), JsMessageType.PullDataProcessorCancelSubscribe)
        webView.registerMessageHandler(PullDataSubscribeHandler(webView), JsMessageType.PullDataProcessorSubscribe)
        webView.registerMessageHandler(WebViewMessageBridge(webView), JsMessageType.CallbackRegistration)
        webView.registerMessageHandler(SportsMessageHandler(), JsMessageType.OpenExternalCard)
        webView.registerMessageHandler(NativeMessageHandler(), JsMessageType.LaunchLogin)

        webView.registerMessageHandler(LaunchQuickDepositHandler(webView, repository), JsMessageType.LaunchQuickDeposit)

        webView.registerMessageHandler(BalanceWebBridge(webView) , JsMessageType.BalanceChanged)
        webView.registerMessageHandler(PopupMessageHandler(webView), JsMessageType.RenderMembersNotification)
        webView.registerMessageHandler(WebViewUpdateHandler(), JsMessageType.AppConsoleModuleSetProperty)
        webView.registerMessageHandler(WebMessageBridge(webView), JsMessageType.AppConsoleModuleWatchProperty)
        webView.registerMessageHandler(HapticFeedbackBridge(webView), JsMessageType.AppConsoleModuleHaptic)
        webView.registerMessageHandler(FirebaseConfigHandler(webView, remoteConfig), JsMessageType.PageRenderPreLoad)
        webView.registerMessageHandler(ActionEvents.logHandler, JsMessageType.CounterLoggerLog)
        webView.registerMessageHandler(ActionEvents.logStatsHandler, JsMessageType.CounterLoggerLogStats)
        webView.registerMessageHandler(ActionEvents.logJsonHandler, JsMessageType.CounterLoggerLogJSON)
        webView.registerMessageHandler(ActionEvents.logFullJsonHandler, JsMessageType.CounterLoggerLogFullJSON)

        // Match-alert handling is registered only when App.appContext is non-null; otherwise it is
        // skipped without a log.
        App.appContext?.let { context ->
            MatchAlertsBridge.MatchAlertsDelegates.register(MatchAlertsBridge.MatchAlertsWebHandler(context, webView))
        }

        FavouritesManager.getInstance().registerWebView(webView)
        BetCallHandler.getInstance().addWebview(webView)

        // Both bridges are constructed with the web view and are not stored here.
        PublicPushBridge(webView)
        WebPushBridge(webView)
    }
}
