package com.calbeza.editbetsmodule

import com.calbeza.cardstack.WebFooterView
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SilentLogger
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.mainmodule.WebViewMessageBridge
import jalvedor.JalvedorView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Edit bets: the bet state that the page caches (editbet_cache_state) is kept by the bet slip's
 * edit-bets module and written back into the page when it asks for it (cheese), once the page's
 * restore callback is there.
 */
@RunWith(RobolectricTestRunner::class)
class EditBetsTest {

    @Test
    fun cachedBetStateIsRestoredIntoThePage() {
        GlobalState.logger = SilentLogger
        val app = RuntimeEnvironment.getApplication()
        // as MainModule.registerListeners joins them
        GlobalState.listener = JalvedorView(app).also { it.editBetsModule = EditBetsModule() }
        val page = WebFooterView(app)
        page.onFirstAttach()
        page.initialised = true
        page.suspended = false

        page.dispatchMessage(JsMessageType.EditBetsState, "Bet's 2", ByteArray(0))
        page.dispatchMessage(JsMessageType.Cheese, "cheese()", ByteArray(0))
        assertEquals("cheese()", shadowOf(page.webview).lastEvaluatedJavascript)

        // the page registers its restore callback: the waiting call runs, the quote escaped
        WebViewMessageBridge(page).postMessage("nativeAppCallBacks[\"ns_appconsolemodule_app.restoreEditBetState\"]")
        assertEquals("nativeAppCallBacks[\"ns_appconsolemodule_app.restoreEditBetState\"]('Bet\\'s 2')",
            shadowOf(page.webview).lastEvaluatedJavascript)
    }
}
