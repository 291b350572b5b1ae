package jalvedor

import android.os.Looper
import android.view.ViewGroup
import com.calbeza.cardstack.WebFooterView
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testsupport.idleMainUntil
import testsupport.startStandInServer
import java.time.Duration
import testsupport.startMainActivity

/** The bet slip (JalvedorView, /BS/): a selection added in a tab page goes to the slip's page, and back minimises an expanded slip. */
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
}
