package com.calbeza.atozmenumodule

import com.calbeza.cardstack.WebViewCard
import com.lexisnexisrisk.threatmetrix.TMXEndNotifier
import com.lexisnexisrisk.threatmetrix.TMXProfilingHandle

/**
 * ThreatMetrix completion callback; forwards the result to WebViewCard.
 */
internal class FraudProfilingNotifier : TMXEndNotifier {

    /**
     * result may be null and is passed on as is, without a check.
     */
    override fun complete(result: TMXProfilingHandle.Result?) {
        WebViewCard.onThreatMetrixResult(result)
    }
}
