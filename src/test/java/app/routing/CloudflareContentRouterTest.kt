/*
 * Checks which paths CloudflareContentRouter.route sends through "/contentdata". Each test pushes
 * a global threshold, and optionally a per-country list, into the session config through pushed.
 * It either stores a client value in preferences or lets the router draw one, then compares the
 * returned path. Setup sets the user's country to 42, which the country list is matched against.
 * Teardown nulls both session keys so one test's thresholds do not reach the next.
 */
package app.routing

import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.util.Logger
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.UserPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Which content requests go through the "/contentdata" route: pushed thresholds, per country, against the stored client value. */
@RunWith(RobolectricTestRunner::class)
class CloudflareContentRouterTest {

    @Before
    fun preferences() {
        // as the app's start does
        UserPreferences.initPreferences(RuntimeEnvironment.getApplication())
        GlobalState.logger = Logger.getOrCreate("test", "0")
        // 42 is the country picked out of "7=0.9, 42=0.1" below, so its 0.1 applies and 7's entry
        // is passed over.
        GlobalState.user.countryId = "42"
    }

    @After
    fun clear() {
        GlobalState.session?.setValue(ConfigKey.CloudflareContentRoutingEnabled.key, null)
        GlobalState.session?.setValue(ConfigKey.CloudflareContentRoutingCountries.key, null)
    }

    private fun pushed(threshold: String, countries: String? = null) {
        GlobalState.session?.setValue(ConfigKey.CloudflareContentRoutingEnabled.key, threshold)
        // countries defaults to null, so each push also clears any country list set earlier in the
        // same test.
        GlobalState.session?.setValue(ConfigKey.CloudflareContentRoutingCountries.key, countries)
    }

    @Test
    fun aClientAtOrBelowThePushedThresholdIsRouted() {
        pushed("0.5")
        // The drawn 0.25 is under the pushed 0.5, so the route gets the "/contentdata" prefix.
        assertEquals("/contentdata/pagedata", CloudflareContentRouter(randomSupplier = { 0.25 }).route("/pagedata", true))
        // the value drawn first is kept, so a new draw does not change the decision
        assertEquals("/contentdata/pagedata", CloudflareContentRouter(randomSupplier = { 0.99 }).route("/pagedata", true))
        // The first draw is persisted as the string "0.25", which is why the 0.99 router above
        // still routed.
        assertEquals("0.25", UserPreferences.getStringPref(PreferenceKey.CLOUDFLARE_CLIENT_VALUE))
    }

    @Test
    fun theCountryOverrideWinsOverTheGlobalThreshold() {
        UserPreferences.setStringPref(PreferenceKey.CLOUDFLARE_CLIENT_VALUE, "0.3")
        // The stored 0.3 would pass the global 1, but country 42's 0.1 is lower, so the path comes
        // back unchanged.
        pushed("1", countries = "7=0.9, 42=0.1")
        assertEquals("/pagedata", CloudflareContentRouter().route("/pagedata", true))
    }

    @Test
    fun noRouteWithoutEligibilityOrWithAnUnreadableThreshold() {
        UserPreferences.setStringPref(PreferenceKey.CLOUDFLARE_CLIENT_VALUE, "0.1")
        pushed("1")
        // With eligibility false the path is unchanged even though 0.1 is under 1.
        assertEquals("/pagedata", CloudflareContentRouter().route("/pagedata", false))
        pushed("yes")
        assertEquals("/pagedata", CloudflareContentRouter().route("/pagedata", true))
    }
}
