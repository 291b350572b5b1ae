package com.calbeza.appsflyermodule

import com.calbeza.gen6.util.FeatureFlagKey
import com.calbeza.gen6.util.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.idleMainUntil
import testsupport.passStartupGate
import testsupport.startMainActivity
import testsupport.startStandInServer

/** AppsFlyer's attribution callbacks: the affiliate code of a first, non-organic launch is passed on, once, and delivered. */
@RunWith(RobolectricTestRunner::class)
class AttributionTest {

    private val results = ArrayList<Pair<Boolean, String?>>()
    private val sdkListener = AttributionListener(AppsFlyerInitializer(object : AffiliateCallback {
        override fun onResult(success: Boolean, affiliateCode: String?) { results.add(success to affiliateCode) }
    }, RuntimeEnvironment.getApplication()))

    @Test
    fun theAffiliateCodeOfAFirstNonOrganicLaunchIsPassedOnOnce() {
        sdkListener.onConversionDataSuccess(mutableMapOf("is_first_launch" to true, "af_status" to "Non-organic", "affiliate" to "aff-7"))
        // later callbacks of the same start are dropped
        sdkListener.onAppOpenAttribution(mapOf("link" to "x"))
        assertEquals(listOf(true to "aff-7"), results)
    }

    @Test
    fun aLaterOrOrganicLaunchCarriesNoCode() {
        sdkListener.onConversionDataSuccess(mutableMapOf("is_first_launch" to false, "af_status" to "Non-organic", "affiliate" to "aff-7"))
        assertEquals(listOf(true to null), results)
    }

    @Test
    fun theAffiliateCodeIsDeliveredOnceToTheAffiliatesLink() {
        val server = startStandInServer()
        try {
            passStartupGate(startMainActivity().get())
            // App.onCreate gave AffiliateCodeProcessor's callback to the tracker; the code comes as the initializer
            // passes on the SDK's answer (offline, the SDK's own request fails, so it is handed in here)
            val tracker = AppsFlyerTracker::class.java.getDeclaredField("instance\$delegate").apply { isAccessible = true }.get(null) as Lazy<*>
            (tracker.value as AffiliateCallback).onResult(true, "aff-7")
            idleMainUntil { UserPreferences.getBooleanPref(FeatureFlagKey.AFFILIATE_CODE_DELIVERED) == true }
            Thread.sleep(500)
            idleMainUntil { true }

            // the visitor's request to the card config's AFFILIATES link, recorded by the server
            assertEquals(listOf("lng=1&affiliate=aff-7"), server.received("/affiliates"))
            assertEquals("aff-7", server.settings("")["affiliate"])
        } finally {
            server.stop()
        }
    }
}
