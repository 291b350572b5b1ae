package jalvedor

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import com.calbeza.cardstack.WebFooterView
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SwitchState
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.mainmodule.WebViewMessageBridge
import com.calbeza.sportsbook.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stubserver.StubServer
import testsupport.idleMainUntil
import testsupport.passStartupGate
import testsupport.postFromPage
import testsupport.startStandInServer
import java.time.Duration
import testsupport.startMainActivity

/** The bet slip (JalvedorView, /BS/): a selection added in a tab page goes to the slip's page, back minimises an expanded slip, and a placed bet is shared. */
@RunWith(RobolectricTestRunner::class)
class BetSlipTest {

    private lateinit var server: StubServer
    private lateinit var activity: MainActivity
    private lateinit var slip: JalvedorView

    @Before
    fun start() {
        server = startStandInServer()
        activity = startMainActivity().get()
        UserPreferences.initPreferences(activity)
        // as MainModule.registerListeners joins it: the app's bet slip, on the main screen
        slip = JalvedorView(activity)
        GlobalState.listener = slip
        activity.addContentView(slip, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        idleMainUntil { slip.webView.initialised }
    }

    @After
    fun stop() {
        settle() // no frame of the app's left pending for the next test
        server.stop()
    }

    /** Script calls come off the main thread and the app's views update on a later frame. */
    private fun settle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }

    /** The slip's page registers its native callback (callbackRegistration), so calls waiting for it run. */
    private fun slipPageOffers(callback: NativeAppCallback) = WebViewMessageBridge(slip.webView).postMessage(callback.callbackName)

    private fun slipPageSays(type: JsMessageType, json: String) {
        slip.webView.messageHandlers.postMessage(type.getMessageName(), json)
        settle()
    }

    private fun lastScript(view: BridgedWebView) = shadowOf(view.webview).lastEvaluatedJavascript

    @Test
    fun selectionAddedInATabPageGoesToTheSlip() {
        slipPageOffers(NativeAppCallback.JalvedorWebView_JalvedorBetAdded)
        val page = WebFooterView(activity)
        page.onFirstAttach()

        page.dispatchMessage(JsMessageType.JalvedorAddBet, """{"id":"S101"}""", ByteArray(0))

        assertEquals("""${NativeAppCallback.JalvedorWebView_JalvedorBetAdded.callbackName}("{\"id\":\"S101\"}")""", lastScript(slip.webView))
    }

    @Test
    fun backMinimisesTheExpandedSlipOnly() {
        slipPageOffers(NativeAppCallback.JalvedorWebView_JalvedorMinimise)
        val minimise = "${NativeAppCallback.JalvedorWebView_JalvedorMinimise.callbackName}()"

        slipPageSays(JsMessageType.JalvedorWebView_JalvedorState, """{"jalvedorStateExpanded":"true"}""")
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(minimise, lastScript(slip.webView))

        // the page reports the slip minimised: back is no longer the slip's
        slipPageSays(JsMessageType.JalvedorWebView_JalvedorState, """{"jalvedorStateExpanded":"false"}""")
        val lastCall = shadowOf(slip.webView.webview).lastEvaluatedJavascriptCallback
        activity.onBackPressedDispatcher.onBackPressed()
        assertSame(lastCall, shadowOf(slip.webView.webview).lastEvaluatedJavascriptCallback)
    }

    @Test
    fun acceptOddsChangesChoiceIsKeptAndAnUnknownOneIgnored() {
        slipPageSays(JsMessageType.JalvedorAcceptOddsChanged, """{"aaloc":"1"}""")
        assertEquals(SwitchState.ENABLED.value, UserPreferences.getStringPref(PreferenceKey.ACCEPT_ODDS_CHANGE))
        assertEquals(SwitchState.ENABLED, GlobalState.user().acceptOddsChange)

        slipPageSays(JsMessageType.JalvedorAcceptOddsChanged, """{"aaloc":"yes"}""")
        assertEquals(SwitchState.ENABLED.value, UserPreferences.getStringPref(PreferenceKey.ACCEPT_ODDS_CHANGE))
    }

    @Test
    fun clearedSlipReportsBackOnlyOnceThePageCountsNoBets() {
        slipPageOffers(NativeAppCallback.JalvedorWebView_JalvedorRemoveAllBets)
        var cleared = 0
        slip.clearOpenBets { cleared++ }
        assertEquals("${NativeAppCallback.JalvedorWebView_JalvedorRemoveAllBets.callbackName}()", lastScript(slip.webView))

        slipPageSays(JsMessageType.JalvedorWebView_JalvedorPropertiesChanged, """{"betCount":"2"}""")
        assertEquals(0, cleared)
        slipPageSays(JsMessageType.JalvedorWebView_JalvedorPropertiesChanged, """{"betCount":"0"}""")
        assertEquals(1, cleared)
    }

    @Test
    fun slipSentAwayAgainWhileItSlidesBackEndsAway() {
        // the slip's page has placed a slip 120 high
        slipPageSays(JsMessageType.JalvedorWebView_JalvedorPosition, """{"height":"120","width":"400","x":"0"}""")
        val up = slip.y
        slip.hide()
        settle()
        assertEquals(up + 120, slip.y)
        // two quick tab switches: the slip is on its way back when it is sent away again
        slip.show()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        slip.hide()
        settle()
        assertEquals(up + 120, slip.y)
    }

    @Test
    fun sharedBetGoesToTheChooserAsAPictureWithItsShortLink() {
        // the site's config has bet links made by the short-link service; the share text is the
        // language API's ("My bet: {0}")
        GlobalState.session!!.setValue(ConfigKey.BetShareLinksEnabled.key, "2")
        try {
            // the program's own slip, laid out above the tab bar by the main module
            val slip = passStartupGate(activity).jalveDor
            // Robolectric's WebView hands its frame and measure to a provider that keeps none: once measured
            // (unchanged after), the page takes the slip's size, as on a device
            slip.webView.webview.measure(0, 0)
            listOf("mRight" to slip.webView.right, "mBottom" to slip.webView.bottom, "mMeasuredHeight" to slip.webView.bottom)
                .forEach { (field, value) -> ReflectionHelpers.setField(slip.webView.webview, field, value) }

            postFromPage(slip.webView, JsMessageType.ShareBetReceipt.getMessageName(), """[{"backgroundColour":1,"assetPath":"/betshare/badge{scale}.png",
                "name":"green","shadowColour":0,"shadowAlpha":0.5,"dateColour":16777215,"betItemRect":{"width":0,"height":0,"x":0,"y":0,"top":0},
                "betType":"single","betstring":"S101|2"}]""")

            var chooser: Intent? = null
            idleMainUntil { chooser = shadowOf(activity).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER }; chooser != null }
            @Suppress("DEPRECATION")
            val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertTrue(server.received("/s/bs").single().contains("\"S101|2\""))
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.matches(Regex("My bet: ${Regex.escape(server.baseUrl())}/s/\\w+")))
            @Suppress("DEPRECATION")
            val picture = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            assertEquals("com.calbeza.sportsbook.fileprovider", picture.authority)
            assertEquals(activity.externalCacheDir!!.listFiles()!!.single().name, picture.lastPathSegment)
        } finally {
            GlobalState.session!!.setValue(ConfigKey.BetShareLinksEnabled.key, null)
        }
    }
}
