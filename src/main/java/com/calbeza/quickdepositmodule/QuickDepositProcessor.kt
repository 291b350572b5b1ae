/*
 * Submits a quick deposit over HTTP and keeps querying its status until the server gives a final
 * answer, which it reports to delegate. submitQuickDeposit posts the card CV2, amount, site URL
 * and optional ThreatMetrix session GUID. Both the first response and every poll response go
 * through loaderComplete. If the response carries a DepositId other than "-1", loaderComplete
 * schedules another query two seconds later. Otherwise it maps ProcessDepositResponse.ResultCode
 * to completed, secure retry or failure. Transport errors go to loaderError, which always reports
 * failure.
 */
package com.calbeza.quickdepositmodule

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.hostWithScheme
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.util.JsonUtil
import logging.EntryType
import logging.LogLevel
import java.util.Timer
import java.util.TimerTask

class QuickDepositProcessor(
    var delegate: DepositProcessorListener,
    private val context: Context
)
{
    companion object {
        /**
         * Treated as "no pending deposit", so a response with this id is never polled.
         */
        const val INVALID_DEPOSIT_ID = "-1"
    }
    private val tmxSession = ThreatMetrixProfiler.getInstance(context)
    private fun loaderComplete(data: ByteArray) {
        try {
            val response = JsonUtil.fromString(
                data.toString(Charsets.UTF_8),
                DepositMosResponse::class.java
            ).Response

            // A usable DepositId is checked before ProcessDepositResponse, so a response with both
            // keeps polling.
            val depositId = response?.AsyncPaymentToken?.DepositId

            if (depositId != null && depositId != INVALID_DEPOSIT_ID) {
                val pollRequestOptions = HttpLoader.RequestOptions().apply {
                    method = HttpLoader.HttpMethod.POST
                    contentType = HttpLoader.ContentType.TEXT_JSON
                    this.data = """{"DepositId":"$depositId"}"""
                }

                // The deposit is still pending, so query its state again after two seconds
                val pollTimer = Timer()
                pollTimer.schedule(object : TimerTask() {
                    override fun run() {
                        // Each poll uses a fresh one-shot Timer and cancels it inside run, so its
                        // thread stops once the task ends.
                        pollTimer.cancel()
                        val httpLoader = HttpLoader().apply {
                            // Poll responses come back into loaderComplete. Polling continues for
                            // as long as the server keeps returning a pending id.
                            bytesCallback = { loaderComplete(it) }
                            errorMessageCallback = { loaderError(it) }
                        }
                        httpLoader.executeRequest(
                            "${GlobalState.getBaseUrl()}/moswrapperapi/querypayment",
                            pollRequestOptions
                        )
                    }
                }, 2000)
                GlobalState.logger.log(
                    message = "Polling for Quick Deposit",
                    level = LogLevel.INFO,
                    entryType = EntryType.QUICK_DEPOSIT_ENTRY
                )
            } else if (response?.ProcessDepositResponse != null) {
                val processDepositResponse = response.ProcessDepositResponse!!
                val resultCode = processDepositResponse.ResultCode

                // Only the exact string "Failed" counts as failure. "SecureRetry" asks for a
                // retry, and every other code, including null, counts as completed.
                if (resultCode == "Failed") {
                    GlobalState.logger.log(
                        message = "Quick Deposit Failed",
                        level = LogLevel.ERROR,
                        metaData = mapOf("Result description" to processDepositResponse.ResultDescription),
                        entryType = EntryType.QUICK_DEPOSIT_ENTRY
                    )
                    delegate.depositProcessorFailed(
                        processDepositResponse.ResultDescription,
                        processDepositResponse.IncreaseNetDepositLimitText
                    )
                }
                else if (resultCode == "SecureRetry") {
                    GlobalState.logger.log(
                        message = "Quick Deposit secure retry required",
                        level = LogLevel.WARN,
                        entryType = EntryType.QUICK_DEPOSIT_ENTRY
                    )
                    delegate.onSecureRetryRequired()
                }
                else {
                    GlobalState.logger.log(
                        message = "Quick Deposit Completed",
                        level = LogLevel.INFO,
                        entryType = EntryType.QUICK_DEPOSIT_ENTRY
                    )
                    delegate.onDepositCompleted()
                }
            } else {
                // A response with neither a pending id nor ProcessDepositResponse is reported as a
                // failure with no description.
                delegate.depositProcessorFailed()
            }
        } catch (e: Exception) {
            // Any exception while decoding or handling the response, including one thrown by a
            // delegate callback, becomes a failure with no description.
            delegate.depositProcessorFailed()
            GlobalState.logger.log(
                message = "Failed to decode MOS response",
                level = LogLevel.ERROR,
                metaData = mapOf("Error" to e.toString())
            )
        }
    }

    private fun loaderError(error: String) {
        GlobalState.logger.log(
            message = "Quick Deposit Failed",
            level = LogLevel.ERROR,
            metaData = mapOf("Error" to error),
            entryType = EntryType.QUICK_DEPOSIT_ENTRY
        )
        delegate.depositProcessorFailed()
    }

    fun submitQuickDeposit(amount: Double, cv2: String) {

        val processPaymentRequestOptions = HttpLoader.RequestOptions().apply {
            method = HttpLoader.HttpMethod.POST
            contentType = HttpLoader.ContentType.TEXT_JSON
            // Builds the JSON by hand, for example
            // {"Transaction":{"CV2":"123","Amount":10.0},"Context":{"SiteUrl":"…","TransactionSourceType":"8"}}.
            // Amount uses Double's toString, so 10 becomes 10.0.
            data = buildString {
                append("""{"Transaction":{"CV2":"$cv2","Amount":$amount},""")
                append(""""Context":{"SiteUrl":"${GlobalState.getBaseUrl()}",""")
                append(""""TransactionSourceType":"8"""")
                // The GUID field is added only when the profiler has one, before the two closing
                // braces.
                tmxSession.threatMetrixGUID?.let { guid ->
                    append(""","TMXSessionGUID":"$guid"""")
                }
                append("}}")
            }
        }
        HttpLoader().apply {
            bytesCallback = { loaderComplete(it) }
            errorMessageCallback = { loaderError(it) }
            executeRequest(
                "${GlobalState.config.domain.hostWithScheme()}/moswrapperapi/processquickdepositasync",
                processPaymentRequestOptions
            )
        }
    }
}
