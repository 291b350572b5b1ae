/*
 * Turns AppsFlyer attribution callbacks into a success flag and an optional affiliate code for the
 * delegate. Only first-launch non-organic conversions carry a code, while app-open and failure
 * callbacks report failure.
 */
package com.calbeza.appsflyermodule

import com.appsflyer.AppsFlyerConversionListener

internal class AttributionListener(
    private val delegate: AffiliateCallback
) : AppsFlyerConversionListener {

    override fun onConversionDataSuccess(data: MutableMap<String, Any>?) {
        if (data == null) {
            delegate.onResult(true, null)
            return
        }
        val isFirstLaunch = data["is_first_launch"] as? Boolean == true
        if (isFirstLaunch && data["af_status"] == "Non-organic") {
            // Without an affiliate value nothing is reported here, so AppsFlyerInitializer's
            // 15-second fallback reports failure.
            data["affiliate"]?.let {
                delegate.onResult(true, it.toString())
            }
        } else {
            delegate.onResult(true, null)
        }
    }

    override fun onConversionDataFail(errorMessage: String?) {
        delegate.onResult(false, null)
    }

    override fun onAppOpenAttribution(attributionData: Map<String, String>?) {
        delegate.onResult(false, null)
    }

    override fun onAttributionFailure(errorMessage: String?) {
        delegate.onResult(false, null)
    }
}
