/*
 * Another index-keyed adapter for single-argument callbacks. Most branches cast the receiver,
 * forward the argument, and return the result. Index 1 ignores the argument and runs the receiver
 * as a function. Index 3 also ignores it, and instead posts a form-encoded request to a timeout
 * endpoint, with the response handlers taken from a QuickExitPanel receiver. Indexes above 16 or
 * below 0 reach SwitcherItem.invokeOnTap.
 */
package app.dispatch

import app.cardstack.CardStackRefreshView
import app.http.sendRequest
import com.calbeza.atozmenumodule.AtoZExpandableMenu
import com.calbeza.atozmenumodule.AtoZMenu
import com.calbeza.cardstack.WebViewCard
import com.calbeza.footermodule.FooterView
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.hostWithScheme
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.headermodule.PromoBannerView
import com.calbeza.mainmodule.tabs.mybets.MyBetsTab2
import com.calbeza.openaccountmodule.AnimatedButtonField
import com.calbeza.openaccountmodule.FormInputView
import com.calbeza.openaccountmodule.OpenAccountCheckItem
import com.calbeza.openaccountmodule.OpenAccountWebView
import com.calbeza.quickdepositmodule.QuickDepositView
import com.calbeza.racingnavbar.RacesNavBar
import com.calbeza.racingswitcher.SwitcherItem
import com.calbeza.racingswitcher.RaceItemView
import unnamed.QuickExitPanel

// Routes single-argument callbacks to their receivers by index.
class UnaryCallbackDispatcher(private val receiver: Any?, private val index: Int) : (Any?) -> Any? {
    override fun invoke(arg0: Any?): Any? = when (index) {
        0 -> (receiver as LoginView).onLoginMenuReady(arg0 as String)
        // The argument is discarded. The receiver must be a no-argument function, and its result
        // is what this branch returns.
        1 -> (receiver as () -> Any?).invoke()
        2 -> (receiver as CardStackRefreshView).layoutBarsCallback(arg0 as Float)
        3 -> {
            val gs = GlobalState
            // The form body sends two values from GlobalState.lazyHandlerTwo, createModel() as
            // csid and sessionId() as cid.
            val opts = HttpLoader.RequestOptions(
                method = HttpLoader.HttpMethod.POST,
                contentType = HttpLoader.ContentType.FORM_ENCODED,
                postFormBody = "csid=${gs.lazyHandlerTwo.createModel()}&cid=${gs.lazyHandlerTwo.sessionId()}",
            )
            // Both handlers are attached before sendRequest is called. Bytes go to the panel's
            // statusListener and error messages to its layoutListener. A receiver that is not a
            // QuickExitPanel fails the cast here, before any request is made.
            val loader = HttpLoader()
                .also { it.setBytesCallback((receiver as QuickExitPanel).statusListener) }
                .also { it.setErrorMessageCallback((receiver as QuickExitPanel).layoutListener) }
            // The path is joined to the scheme and host of the configured base URL. This branch
            // then returns Unit, not the request's outcome.
            sendRequest(gs.config.baseUrl().hostWithScheme(), "/timeoutapi/suitimeout", loader, opts)
            Unit
        }
        4 -> (receiver as AtoZMenu).fadeBackgroundAlpha(arg0 as Float)
        5 -> (receiver as AtoZExpandableMenu).setChevronProgressValue(arg0 as Float)
        6 -> (receiver as WebViewCard).onWebViewWidthChanged(arg0 as ViewportMetrics)
        7 -> (receiver as FooterView).setTopic(arg0 as String)
        // The argument must already be a ByteArray. This is the only branch in this class that
        // takes raw bytes.
        8 -> (receiver as PromoBannerView).onImageData(arg0 as ByteArray)
        9 -> (receiver as MyBetsTab2).callLoadConfig(arg0 as String)
        10 -> (receiver as OpenAccountCheckItem).setSpinnerRotationBridge(arg0 as Float)
        11 -> (receiver as FormInputView).submitOnTap(arg0 as Tap)
        12 -> (receiver as AnimatedButtonField).onSelectorTap(arg0 as Tap)
        13 -> (receiver as OpenAccountWebView).onViewSizedAlt(arg0 as ViewportMetrics)
        14 -> (receiver as QuickDepositView).applyDepositAlpha(arg0 as Float)
        15 -> (receiver as RacesNavBar).applyIndicatorWidthViaAnim(arg0 as Float)
        // Taps use the Tap type from the gen6 UI package. Any other argument type fails the cast.
        16 -> (receiver as RaceItemView).onRaceNameTapBridge(arg0 as Tap)
        else -> (receiver as SwitcherItem).invokeOnTap(arg0 as Tap)
    }
}
