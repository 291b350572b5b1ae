package com.calbeza.appsflyermodule

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** AppsFlyer's attribution callbacks: the affiliate code of a first, non-organic launch is passed on, once. */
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
}
