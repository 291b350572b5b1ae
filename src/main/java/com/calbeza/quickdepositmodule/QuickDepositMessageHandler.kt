/*
 * Turns messages posted from the quick deposit web page into native actions and replies.
 * postMessage decodes each JSON string into QuickDepositMembersPayload and branches on its message
 * field: the handshake, balance queries, the deposit's end states, navigation and Google Pay
 * steps. Replies are sent back by evaluating JavaScript in the popup's web view that calls a
 * callback named by the page. A reply is sent only when that name matches CALLBACK_NAME. The
 * closing branches call dismissPopup before notifying the popup, and the handshake branch sets
 * state on the shared popup object.
 */
package com.calbeza.quickdepositmodule

import app.cardconfig.CardConfigLoader
import app.cardconfig.WebLinkId
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.hostWithScheme
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.util.CurrencyFormatter
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.googlepaymodule.SupportedParams
import logging.EntryType
import logging.LogLevel
import googlepay.GooglePaySupportStatus
import googlepay.PaymentRequestBody
import googlepay.PaymentService
import org.json.JSONObject

/**
 * Holds the popup it serves and reads and writes its webview, handshakeCompleted, timeoutJob and
 * close callbacks.
 */
internal class QuickDepositMessageHandler(private val popup: QuickDepositWebView) : MessageHandler {

    override fun postMessage(message: String) {
        // Ignore empty messages
        if (message.isEmpty()) {
            return
        }

        val loggerEntryType = EntryType.QUICK_DEPOSIT_ENTRY

        // Parse JSON payload
        val payload = try {
            JsonUtil.fromString(message, QuickDepositMembersPayload::class.java)
        } catch (e: Exception) {
            GlobalState.logger.log(
                message = "Failed to decode QuickDepositMembersPayload",
                level = LogLevel.ERROR,
                metaData = mapOf("Error" to (e.message ?: "")),
                entryType = loggerEntryType
            )
            return
        } ?: return

        when (payload.message) {
            "IFRAME_LOADED" -> {
                // Iframe is ready, respond with hosted state
                popup.webview.evaluateJavaScript("window.postMessage({ message: \"IFRAME_HOSTED\"})")
                // Marking the handshake done and cancelling the pending timeout job stops that job
                // from running once the page has reported it is loaded.
                popup.handshakeCompleted = true
                popup.timeoutJob?.cancel()

                GlobalState.logger.log(
                    message = "Quick deposit iFrame loaded, sent IFRAME_HOSTED response",
                    level = LogLevel.INFO,
                    entryType = loggerEntryType
                )
            }

            "USER_GET_BALANCE" -> {
                postUserBalance(payload.callback)
            }

            "DEPOSIT_CANCELLED" -> {
                GlobalState.logger.log(
                    message = "DEPOSIT_CANCELLED - User cancelled deposit",
                    level = LogLevel.INFO,
                    entryType = loggerEntryType
                )
                // The popup is dismissed first and only then told it closed, so its listeners run
                // after it has left PopupManager.
                dismissPopup()
                popup.onDidClose()
            }

            "DEPOSIT_FINISHED" -> {
                // Refresh balance after deposit
                GlobalState.lazyHandlerTwo.balanceModel.refreshBalances()
                GlobalState.logger.log(
                    message = "DEPOSIT_FINISHED - Deposit completed",
                    level = LogLevel.INFO,
                    entryType = loggerEntryType
                )
                dismissPopup()
                popup.onCompleted()
            }

            "NAV_MEMBERS" -> {
                GlobalState.logger.log(
                    message = "NAV_MEMBERS - Closing quick deposit and navigating to members",
                    level = LogLevel.INFO,
                    entryType = loggerEntryType
                )
                dismissPopup()
                popup.onDidClose()

                // Navigate to deposit page
                val depositUrl = CardConfigLoader.getInstance().getUrlById(WebLinkId.DEPOSIT)
                if (depositUrl.isNotEmpty()) {
                    AppNavigationManager.navigateTo(depositUrl)
                } else {
                    GlobalState.logger.log(
                        message = "Deposit link in QuickDepositWebView failed to get URL",
                        level = LogLevel.ERROR,
                        entryType = loggerEntryType
                    )
                }
            }

            "NAV_ROUTER" -> {
                val navPayload = payload
                GlobalState.logger.log(
                    message = "NAV_ROUTER - Launching members page via router",
                    level = LogLevel.INFO,
                    metaData = mapOf("pageId" to "${navPayload.page}"),
                    entryType = loggerEntryType
                )
                dismissPopup()
                popup.onDidClose()

                val routerUrl = GlobalState.config.domain.hostWithScheme()
                    .replace("www", "members")
                    .plus("/redirectionapi/router?pageid=")
                    .plus(navPayload.page)

                AppNavigationManager.navigateTo(routerUrl)
            }

            "GOOGLEPAY_REQUEST_SUPPORTED" -> {
                val callback = payload.callback
                // If the callback is missing or not a plain dotted identifier, the support check
                // never runs and the page gets no reply.
                if (callback != null && callback.matches(CALLBACK_NAME)) {
                    val context = popup.context
                    // Card schemes arrive as one comma-separated string, so "VISA,MASTERCARD"
                    // becomes a two-item list and a null string gives null networks. toBoolean is
                    // true only for "true" in any letter case, and anything else, including null,
                    // gives false.
                    val params = SupportedParams(
                        networks = payload.cardSchemes?.split(",")?.toList(),
                        allowCreditCards = payload.allowCreditCards.toBoolean(),
                        allowPrePaidCards = payload.allowPrePaidCards.toBoolean()
                    )
                    PaymentService.instance.checkSupported(params, context) { result ->
                        sendGooglePaySupportedResult(callback, result)
                    }
                }
            }

            "GOOGLEPAY_REQUEST_PAYMENT" -> {
                // The whole raw message is given to PaymentRequestBody, not the decoded payload,
                // so the request keeps every field the page sent.
                val bodyString = message
                val requestBody = PaymentRequestBody(bodyString)
                val callback = payload.callback
                if (callback != null && callback.matches(CALLBACK_NAME)) {
                    PaymentService.instance.requestPayment(requestBody) { result ->
                        sendGooglePayPaymentResult(callback, result)
                    }
                }
            }

            "GOOGLEPAY_COMPLETE_PAYMENT" -> {
                // Comparing with true treats a missing success flag as a failure.
                if (payload.success == true) {
                    GlobalState.logger.log(
                        message = "GooglePay Quick Deposit Completed",
                        level = LogLevel.INFO,
                        entryType = loggerEntryType
                    )
                    GlobalState.lazyHandlerTwo.balanceModel.refreshBalances()
                } else {
                    GlobalState.logger.log(
                        message = "GooglePay Quick Deposit Failed",
                        level = LogLevel.INFO,
                        entryType = loggerEntryType
                    )
                }
            }

            else -> {
                // Unknown types are logged with the raw text so new page messages can be traced.
                GlobalState.logger.log(
                    message = "Unhandled quick deposit post message",
                    level = LogLevel.WARN,
                    metaData = mapOf(
                        "messageType" to (payload.message ?: "null"),
                        "rawMessage" to message
                    ),
                    entryType = loggerEntryType
                )
            }
        }
    }

    /**
     * Pausing the web view comes before it is removed. removeFirstPending also drops the head of
     * PopupManager's pending queue.
     */
    private fun dismissPopup() {
        popup.pause()
        PopupManager.removeFirstPending()
        PopupManager.removePopup(popup)
    }

    private fun postUserBalance(callback: String?) {
        // Regex.matches needs the whole string to fit, so "window.qd.done" passes and "done()"
        // fails. On failure or null the balance request goes unanswered.
        if (callback?.matches(CALLBACK_NAME) != true) return
        val decimalSeparator = GlobalState.lazyHandlerTwo.decimalSeparator()
        // A null balance is treated as an empty string before it is normalised with the locale's
        // decimal separator.
        val rawBalance = GlobalState.lazyHandlerTwo.balanceModel.balance ?: ""
        val formattedBalance = CurrencyFormatter.normalizeDecimal(decimalSeparator, rawBalance)
        popup.webview.evaluateJavaScript("$callback({\"message\": \"USER_BALANCE\", \"balance\": \"$formattedBalance\"})")
    }

    private fun sendGooglePaySupportedResult(callback: String, result: GooglePaySupportStatus) {
        popup.webview.evaluateJavaScript("$callback({\"message\": \"GOOGLEPAY_SUPPORTED\", \"status\": \"${result.value}\"})")
    }

    /**
     * The pair's first value is a success flag written as a JSON boolean. JSONObject.quote escapes
     * the token into a quoted string, and a null token is sent as the text "null".
     */
    private fun sendGooglePayPaymentResult(callback: String, result: Pair<Boolean, String?>) {
        val script = "$callback({\"message\": \"GOOGLE_PAY_PAYMENT\", \"result\": ${result.first}, \"encryptedPaymentToken\": ${JSONObject.quote(result.second.toString())}})"
        popup.webview.evaluateJavaScript(script)
    }

    private companion object {
        // The page's callback is called by name, so only a plain identifier path (window.qd.done) is used
        val CALLBACK_NAME = Regex("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")
    }
}
