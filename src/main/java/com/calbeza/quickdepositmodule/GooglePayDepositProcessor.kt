/*
 * Runs a Google Pay quick deposit from the payment sheet to its final result and reports the
 * outcome to a GooglePayDepositListener. startDeposit scales the amount for Google, asks the
 * GooglePayWallet for a payment token, and posts that token with the unscaled amount to the
 * processing endpoint. The first reply and every polling reply are decoded into
 * GooglePayDepositMosResponse and pass through handleDecodedResult. That method either schedules
 * another query when a DepositId comes back, reports failure, or lets the wallet dispatch the
 * result code before signalling completion. Network and decoding errors end in
 * googlePayDepositProcessorFailed.
 */
package com.calbeza.quickdepositmodule

import android.content.Context
import com.calbeza.gen6.data.DataModel
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.hostWithScheme
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.util.JsonUtil
import logging.EntryType
import logging.LogLevel
import payment.PaymentSettings
import logfields.LogFieldFactory
import googlepay.GooglePayWallet
import googlepay.PaymentRequestBody
import org.json.JSONArray
import kotlin.math.pow

class GooglePayDepositProcessor(delegate: GooglePayDepositListener, repository: PaymentSettings, context: Context) {
    /**
     * Receives every outcome. Callbacks read this property when they run, so replacing it
     * redirects replies that arrive later.
     */
    var delegate: GooglePayDepositListener = delegate
    /**
     * Supplies the Google Pay settings (exponent, networks, credit card flag) and the merchant id
     * that startDeposit reads.
     */
    var repository: PaymentSettings = repository
    private val wallet: GooglePayWallet = GooglePayWallet()
    /**
     * Profiler whose GUID is added to the request context if it is not null when the token
     * arrives.
     */
    private val tmxSession: ThreatMetrixProfiler = ThreatMetrixProfiler.getInstance(context)

    /**
     * Result section of a reply. ResultCode "Failed" ends the deposit with ResultDescription and
     * the optional limit text, and any other code goes to the wallet.
     */
    @DataModel
    data class ProcessDepositResponse(
        var ResultTitle: String = "",
        var ResultDescription: String = "",
        var ResultCode: String = "",
        var IncreaseNetDepositLimitText: String? = null
    )

    /**
     * Present while the deposit is still pending. A non-null DepositId triggers another query.
     */
    @DataModel
    data class AsyncPaymentToken(
        var DepositId: String?
    )

    /**
     * AsyncPaymentToken takes precedence: when it carries a DepositId, ProcessDepositResponse is
     * not read.
     */
    @DataModel
    data class Response(
        var ProcessDepositResponse: ProcessDepositResponse = ProcessDepositResponse(),
        var AsyncPaymentToken: AsyncPaymentToken?
    )

    /**
     * Shape of the first reply. handleDecodedResult reads only Response, never Success.
     */
    @DataModel
    data class GooglePayDepositMosResponse(
        var Success: String = "",
        var Response: Response?
    )

    /**
     * Holds polling replies with the same fields as GooglePayDepositMosResponse.
     * loaderAsyncComplete copies them into that type so both paths share handleDecodedResult.
     */
    @DataModel
    data class GooglePayDepositAsyncMosResponse(
        var Success: String = "",
        var Response: Response?
    )

    /**
     * Callbacks are attached before the wallet is invoked, so the same loader later carries the
     * token request and routes its reply to loaderComplete or loaderError.
     */
    fun startDeposit(amount: Double) {
        val loader = HttpLoader()
        loader.bytesCallback = ::loaderComplete
        loader.errorMessageCallback = ::loaderError

        // The exponent of the currency falls back to 2 decimal places
        val exponentValue = repository.googlePaySupported?.Exponent?.toInt() ?: 2

        // Google receives the amount in minor units. For example, 12.34 with exponent 2 gives
        // round(1234.0) = 1234.0, and with exponent 0 it gives 12.0.
        val amountForGoogle = Math.round(amount * 10.0.pow(exponentValue.toDouble())).toDouble()
        val countryCode = GlobalState.lazyHandlerTwo.countryCode
        val currencyCode = GlobalState.lazyHandlerTwo.currencyCode
        val merchantId = repository.merchantId
        // Unlike exponentValue, this has no fallback. A missing Exponent is therefore written as
        // null in the JSON, while the amount was still scaled by 2.
        val exponent = repository.googlePaySupported?.Exponent
        val jsonString = """{"amount":${amountForGoogle},"countryCode":"${countryCode}","currencyCode":"${currencyCode}","merchantId":"${merchantId}","exponent":${exponent},"message":"GOOGLEPAY_REQUEST_PAYMENT","callback":"ns_hostprotocollib_protocol.WebkitProtocol.Callback"}"""
        val requestBody = PaymentRequestBody(jsonString)
        val networks = JSONArray(repository.googlePaySupported?.PaymentNetworks)

        wallet.setNetworks(networks)
        wallet.setAllowCreditCards(repository.googlePaySupported?.AllowCreditCards ?: false)

        // The lambda runs once the wallet yields a token in pair.second. The backend is contacted
        // only from here.
        wallet.submit(requestBody, { pair ->

            val googlePaymentToken = (pair.second)

            val options = HttpLoader.RequestOptions()
            options.method = HttpLoader.HttpMethod.POST
            options.contentType = HttpLoader.ContentType.TEXT_JSON


            val siteUrl = GlobalState.getBaseUrl()
            val platformId = GlobalState.lazyHandlerTwo.platformId
            // Amount is the original unscaled value (for example 12.34), not the minor-unit amount
            // sent to Google. The Context object is left open so the optional GUID can be appended
            // before it is closed.
            var requestStr = "{\"Transaction\":{\"EncodedPaymentToken\":\"$googlePaymentToken\",\"Amount\":$amount},\"Context\":{\"SiteUrl\":\"$siteUrl\",\"TransactionSourceType\":\"8\",\"PlatformId\":\"$platformId\""

            val threatMetrixGuid = tmxSession.threatMetrixGUID

            if (threatMetrixGuid != null) {
                requestStr += ",\"TMXSessionGUID\":\"" + threatMetrixGuid + "\""
            }

            // Closes Context and then the outer object.
            requestStr += "}}"

            options.data = requestStr

            // This request goes to the configured domain, whereas polling uses
            // GlobalState.getBaseUrl().
            val host = GlobalState.config.domain.hostWithScheme()
            val path = "/moswrapperapi/processgooglepaypaymentasync"

            loader.executeRequest(host + path, options)

        })


    }


    /**
     * Decides the next step for the first reply and for every polling reply. The checks run in
     * this order, so a pending DepositId wins over any ResultCode.
     */
    private fun handleDecodedResult(decodedResult: GooglePayDepositMosResponse) {
        val response = decodedResult.Response

        if (response == null) {
            this.delegate.googlePayDepositProcessorFailed()
            return
        }

        val incompleteBankTransfer: AsyncPaymentToken? = response.AsyncPaymentToken
        val depositId: String? = incompleteBankTransfer?.DepositId

        if (depositId != null) {
            val options = HttpLoader.RequestOptions()
            options.method = HttpLoader.HttpMethod.POST
            options.contentType = HttpLoader.ContentType.TEXT_JSON
            options.data = "{\"DepositId\":\"$depositId\"}"
            // Query the deposit state again after a short delay
            after(2.0f) { startPolling(options) }
            return
        }
 else {
            val processDepositResponse = response.ProcessDepositResponse
            val resultCode = processDepositResponse.ResultCode
            val resultDescription = processDepositResponse.ResultDescription

            if (resultCode == "Failed") {
                GlobalState.logger.log("GooglePay Quick Deposit Failed", LogLevel.ERROR, LogFieldFactory.create("Result description", resultDescription), entryType = EntryType.QUICK_DEPOSIT_ENTRY)
                delegate.googlePayDepositProcessorFailed(resultDescription, processDepositResponse.IncreaseNetDepositLimitText)
                return
            }

            // Any code other than "Failed" is handed to the wallet. Completion is reported only
            // when the wallet invokes this callback.
            this.wallet.dispatch(resultCode) { handleDepositCompleted() }
        }

    }

    /**
     * Posts the DepositId body that handleDecodedResult prepared. Each query uses a fresh loader
     * whose replies go to loaderAsyncComplete.
     */
    private fun startPolling(options: HttpLoader.RequestOptions) {
        val loader = HttpLoader()
        val host = GlobalState.getBaseUrl()
        val path = "/moswrapperapi/querypayment"
        loader.executeRequest(host + path, options)
        loader.bytesCallback = ::loaderAsyncComplete
        loader.errorMessageCallback = ::loaderError
        GlobalState.logger.log("Polling for Quick Deposit", LogLevel.INFO, entryType = EntryType.QUICK_DEPOSIT_ENTRY)
    }

    private fun handleDepositCompleted() {
        GlobalState.logger.log("GooglePay Quick Deposit Completed", LogLevel.INFO, entryType = EntryType.QUICK_DEPOSIT_ENTRY)
        delegate.onGooglePayCompleted()
    }

    /**
     * A reply that cannot be decoded is logged and reported to the delegate as a failure.
     */
    private fun loaderComplete(data: ByteArray) {
        try {
            val byteArray = data
            val jsonStr = byteArray.toString(Charsets.UTF_8)
            val response: GooglePayDepositMosResponse = JsonUtil.fromString(jsonStr, GooglePayDepositMosResponse::class.java)
            handleDecodedResult(response)
        } catch (ex: Exception) {
            GlobalState.logger.log("Failed to decode MOS response", LogLevel.ERROR, LogFieldFactory.create("Error", ex.toString()))
            this.delegate.googlePayDepositProcessorFailed()
        }
    }

    /**
     * On a decoding error the failure is reported here, and null stops further handling, so the
     * delegate hears about it only once.
     */
    private fun loaderAsyncComplete(data: ByteArray) {
        val response: GooglePayDepositAsyncMosResponse? = try {
            val byteArray = data
            val jsonStr = byteArray.toString(Charsets.UTF_8)
            JsonUtil.fromString(jsonStr, GooglePayDepositAsyncMosResponse::class.java)
        } catch (ex: Exception) {
            GlobalState.logger.log("Failed to decode Async MOS response", LogLevel.ERROR, LogFieldFactory.create("Error", ex.toString()))
            this.delegate.googlePayDepositProcessorFailed()
            null
        }

        if (response != null) {
            val newDepositMosResponse = GooglePayDepositMosResponse(response.Success,response.Response)
            handleDecodedResult(newDepositMosResponse)
        }
    }


    /**
     * Serves the initial request and every poll. A failed query ends the deposit without a retry.
     */
    private fun loaderError(error: String) {
        GlobalState.logger.log("GooglePay Quick Deposit Failed", LogLevel.ERROR, LogFieldFactory.create("Error", error), entryType = EntryType.QUICK_DEPOSIT_ENTRY)
        this.delegate.googlePayDepositProcessorFailed()
    }
}
