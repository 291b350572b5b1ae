/*
 * Names diagnostic events, each carrying a short string code. The code, not the constant name, is
 * the value a constant holds, so renaming a constant leaves its code unchanged.
 */
package com.calbeza.gen6.util

enum class DiagnosticEvent(val code: String) {
    GeocodeEmpty("gcea"),
    PoisonBalance("pb"),
    RequestProxied("rp"),
    AppConfigApiRequestError("acre"),
    MemoryWarningForeground("mw"),
    MemoryWarningBackground("mb"),
    Terminated("tm"),
    NetworkLossReload("nlr"),
    CardScanningCompleteGoogle("csg"),
    CardScanningCompleteCardIO("csc"),
    XPointCheckTTLExpirySetToPending("xptespa"),
    RadarCheckTTLExpirySetToPending("ratespa"),
    WebServerAuthOutsideUseDetected("wsaoud"),
    WebServerAuthInvalidUserAgent("wsaiua"),
}
