/*
 * Names diagnostic keys, each paired with a short string code that is unique within this enum.
 */
package com.calbeza.gen6.util

enum class DiagnosticKey(val code: String) {
    /**
     * Each PlayIntegrityBypass key repeats its base key's code with a trailing n, as in xps and
     * xpsn.
     */
    XPointStatsAndroid("xps"),
    XPointStatsAndroidPlayIntegrityBypass("xpsn"),
    XPointChecktimeMili("xpct"),
    XPointChecktimeMiliPlayIntegrityBypass("xpctn"),
    XPointCheckID("xpid"),
    RadarCheckMeasurement("rada"),
    RadarCheckTimeMili("radt"),
    RadarCheckID("rdid"),
    LogBalanceFallback("bfa"),
    AppInfo("aia"),
    AppInfoLog("ail"),
    AppLaunchedVersion("ava"),
    InstalledFromGooglePlayStore("gpa"),
    GeoServicesStartInfo("gssi"),
    GeoServicesUsernameInfo("gsui"),
    GeoServicesAreaSteps("gsas"),
    GeoServicesCounterStep("gscs"),
    BalanceModel("bma"),
    CountryID("cid"),
    StateGeolocation("stga"),
    GooglePlayServicesInstalled("gps"),
    FailedGPS("fgps"),
    GoogleServicesCardScanning("cs"),
    GoogleServicesCardScanningError("cse"),
    AppStandbyBuckets("asb"),
    AppEntryInfo("aei"),
    WebserverAuthFailureLog("wsalog"),
    /**
     * This is the only code written as a long underscored phrase rather than a short abbreviation.
     */
    RemoteConfigSnapshotActivated("rc_snapshot_activated"),
    CrashDetection("cda")

}
