/*
 * Fetches win/loss data from the server and hands it to the registered BalanceListener delegates,
 * through one shared instance. isEnabled checks a country list in the session config. refresh
 * installs the callbacks and sends the request. A successful response is decoded to text and
 * passed to each delegate through setBalance. An error is logged, and each delegate still gets
 * onBalanceRefreshed.
 */
package com.calbeza.quickdepositmodule

import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.HttpLoader
import delegation.Delegable
import delegation.DelegateList
import logging.LogLevel

class WinLossManager : DepositPanelListener, Delegable<BalanceListener>{

    override fun isEnabled(): Boolean {
        GlobalState.session?.get(ConfigKey.WinLossEnabledCountries)?.let {
            // "*" enables every country. Otherwise the value is split on commas with no trimming
            // and must contain the user's country code exactly. A missing session or key gives
            // false.
            return it == "*" || it.split(",").contains(GlobalState.user.countryCode)
        }
        return false
    }

    override fun refresh() {
        // The callbacks are reassigned on each refresh because the loader is shared.
        loader.bytesCallback = { onFetchSuccess(it) }

        loader.errorMessageCallback = { onFetchError(it) }

        val url = "${GlobalState.getBaseUrl()}/balancedataapi/getwinlossinfo"
        loader.executeRequest(url, requestOptions)
    }

    private val delegateList: DelegateList<BalanceListener> = DelegateList()

    private val loader: HttpLoader by lazy {
        HttpLoader()
    }

    private val requestOptions: HttpLoader.RequestOptions by lazy {
        HttpLoader.RequestOptions()
    }

    override fun addDelegate(delegate: BalanceListener) {
        delegateList.addDelegate(delegate)
    }

    override fun removeDelegate(delegate: BalanceListener) {
        delegateList.removeDelegate(delegate)
    }

    override fun getDelegates(): ArrayList<BalanceListener> {
        return delegateList.getDelegates()
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so every caller gets the same instance, created
         * on the first instance() call.
         */
        private val instanceHolder: Lazy<WinLossManager> = lazy {
            WinLossManager()
        }

        fun instance(): WinLossManager {
            return instanceHolder.value
        }
    }

    private fun onFetchError(error: String)
    {
        GlobalState.logger.log("Unable to fetch win/loss data from API", LogLevel.ERROR, mapOf("error" to error))
        for(d in delegateList.getDelegates())
            d.onBalanceRefreshed()
    }

    private fun onFetchSuccess(data:ByteArray)
    {
        for(d in delegateList.getDelegates()) {
            // The bytes are decoded with the platform default charset, and each delegate receives
            // the same string.
            d.setBalance(String(data))
        }
    }

}
