package com.calbeza.cardstack

import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.OddsFormat
import com.calbeza.gen6.data.SilentLogger
import com.calbeza.gen6.ui.JsMessageType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.URL

/** The tab web view's footer: a language or odds format chosen in the page is kept for the user and in the site cookie. */
@RunWith(RobolectricTestRunner::class)
class WebFooterViewTest {

    @Test
    fun aLanguageAndOddsFormatChosenInTheFooterAreKeptAndANonNumberIsIgnored() {
        GlobalState.logger = SilentLogger
        CookieStoreManager.getInstance().init(RuntimeEnvironment.getApplication())
        CookieStoreManager.getInstance().setActiveUrl(URL("https://www.example.com"))
        val footer = WebFooterView(RuntimeEnvironment.getApplication())
        footer.onFirstAttach()

        // as the page's messages arrive (logged out: nothing is sent to the server)
        footer.dispatchMessage(JsMessageType.WebFooter_LanguageIdChanged, "3", ByteArray(0))
        footer.dispatchMessage(JsMessageType.WebFooter_OddsTypeIdChanged, "2", ByteArray(0))
        assertEquals("3", GlobalState.user.languageId)
        assertEquals("3", CookieStoreManager.getInstance().getCookieValue("aps03", "lng"))
        assertEquals(OddsFormat.Decimal, GlobalState.user.oddsFormat)
        assertEquals("2", CookieStoreManager.getInstance().getCookieValue("aps03", "oty"))

        footer.dispatchMessage(JsMessageType.WebFooter_OddsTypeIdChanged, "decimal", ByteArray(0))
        assertEquals(OddsFormat.Decimal, GlobalState.user.oddsFormat)
        assertEquals("2", CookieStoreManager.getInstance().getCookieValue("aps03", "oty"))
    }
}
