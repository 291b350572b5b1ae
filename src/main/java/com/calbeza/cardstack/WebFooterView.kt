/*
 * Hosts the footer web page in a bridged WebView and routes its JavaScript messages to app
 * services: language and odds changes update the user, cookies and, when logged in, the server,
 * while share, report, inset and edit-bets messages go to their modules. Replies reach the page
 * through invokeJsMethod or evaluated JavaScript, and every string message is also forwarded to
 * GlobalState.listener. Popup show and hide, URL changes and page-ready events are passed on to an
 * optional CardEventListener delegate. On first attach it registers itself as bridge delegate and
 * popup component and, unless disabled beforehand, installs a WebChromeClient that shows
 * full-screen custom views with a tappable close button, switches orientation and grants
 * protected-media permission.
 */
package com.calbeza.cardstack

import android.app.Activity
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.OddsFormat
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.reporting.AppEventLogger
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.ModuleTranslations
import com.calbeza.gen6.util.ReportBuilder
import com.calbeza.mainmodule.tabs.TabHeightListener
import com.calbeza.sharemodule.ShareModule
import org.json.JSONObject
import app.popup.PopUpListener
import app.popup.WebPopupManager
import logging.EntryType
import logging.LogLevel

/** WebView-based footer card that bridges messages between the web footer and the app. */
class WebFooterView(context: Context) : BridgedWebView(context), WebBridgeListener, AnimatedVisibility,
    PopUpListener, TabHeightListener {
    /**
     * Read only in onFirstAttach, so it must be set before the view is first attached; changing it
     * later does not install or remove the chrome client.
     */
    var disableFullScreenHandler: Boolean = false
    /**
     * Receives URL changes, pause and resume around popups and the page-ready signal; while null
     * those events are dropped.
     */
    var delegate: CardEventListener? = null
    /**
     * Last height reported through onHeightChanged, replayed when the page asks with
     * GetAppRegHeader; stays 0 until the first height change.
     */
    private var appRegHeader: Float = 0.0f
    /**
     * Created with the view so the same instance is installed in onFirstAttach and notified in
     * onConfigChanged.
     */
    private val chromeClient = WebFooterChromeClient(context)

    override fun onReset() {}

    override fun onSuspendChanged(suspended: Boolean) {}

    /**
     * Handles string messages from the page; types not listed fall through, and all types, handled
     * or not, reach showMessage at the end.
     */
    override fun onMessage(type: JsMessageType, message: String) {
        when (type) {
            JsMessageType.WebFooter_LanguageIdChanged -> updateLanguage(message)
            JsMessageType.WebFooter_OddsTypeIdChanged -> updateOddsType(message)
            JsMessageType.ShowShareSheet -> {
                val content = ShareModule.ShareContent(
                    subject = ModuleTranslations.getOrCreate(ModuleId.ShareModule).getTranslation("shareprompt"),
                    body = message
                )
                ShareModule.shareCard(context, content)
            }
            JsMessageType.WebFooter_OTSReport -> {
                GlobalState.instance.logger.log(
                    "Generating OTS report from Web Footer",
                    LogLevel.INFO,
                    entryType = EntryType.GENERAL_ENTRY
                )
                ReportBuilder.sendReport()
            }
            // The reply is sent from the callback passed to UiState.registerObserver, carrying
            // metrics.insetTop through ReturnAppInset.
            JsMessageType.GetAppInset -> UiState.registerObserver { metrics ->
                invokeJsMethod(NativeAppCallback.ReturnAppInset, metrics.insetTop)
            }
            JsMessageType.GetAppRegHeader -> {
                invokeJsMethod(
                    NativeAppCallback.ReturnAppRegHeader,
                    appRegHeader)
            }
            // The edit-bets module is given this web view before the message body is evaluated as
            // JavaScript in the page.
            JsMessageType.Cheese -> {
                GlobalState.listener?.editBetsModule?.attachWebView(this)
                evaluateJavaScript(message)
            }
            JsMessageType.EditBetsState -> {
                GlobalState.listener?.editBetsModule?.onStateChanged(message)
                // Calls the page function named by EditJalvedorShow with no arguments after the
                // module has the new state.
                evaluateJavaScript(NativeCallbacks.nameOf(NativeAppCallback.EditJalvedorShow) + "()")
            }
            else -> {}
        }
        GlobalState.listener?.showMessage(type.getMessageName(), message)
    }

    /**
     * Binary path of the bridge: only EditBetsPosition is handled, and unlike onMessage nothing is
     * forwarded to showMessage.
     */
    override fun onData(type: JsMessageType, data: ByteArray) {
        when (type) {
            JsMessageType.EditBetsPosition -> {
                GlobalState.listener?.editBetsModule?.onPositionData(data)
            }
            else -> {}
        }
    }

    override fun show() {}

    override fun onWebViewUrlChanged(url: String, previousUrl: String) {
        delegate?.onUrlChanged(url, previousUrl)
    }

    /**
     * Does nothing when the id equals the current one; otherwise it logs the change with the old
     * and new values before applying it.
     */
    private fun updateLanguage(languageId: String) {
         if (GlobalState.instance.user.languageId != languageId) {
            AppEventLogger.instance.logEvent("language_update",
                Bundle().apply {
                    putString("value_was", GlobalState.instance.user.languageId)
                    putString("value_is", languageId)
                    putString("site_section", "Footer")
                })

             // Logged-in users get a POST to setlanguage, and the cookie and stored language
             // change only inside bytesCallback, after the loader delivers a response; logged-out
             // users are updated at once in the else branch.
             if (GlobalState.instance.user.isLoggedIn) {
                 val requestOptions = HttpLoader.RequestOptions(
                     method = HttpLoader.HttpMethod.POST,
                     contentType = HttpLoader.ContentType.TEXT_JSON,
                     data = JSONObject().put("languageId", languageId).toString()
                 )

                 HttpLoader().apply {
                     executeRequest(
                         "${GlobalState.getBaseUrl()}/moswrapperapi/setlanguage",
                         requestOptions
                     )
                     bytesCallback = {
                        CookieStoreManager.getInstance().setCookie("aps03", "lng", languageId)
                        GlobalState.instance.user.updateLanguageId(languageId)
                     }
                 }
            } else {
                CookieStoreManager.getInstance().setCookie("aps03", "lng", languageId)
                GlobalState.instance.user.updateLanguageId(languageId)
            }
        }
    }

    /**
     * Non-numeric ids or ids OddsFormat.lookup does not recognise are ignored, e.g. "abc" makes
     * toIntOrNull return null and nothing happens.
     */
    private fun updateOddsType(oddsId: String) {
        oddsId.toIntOrNull()?.let { id ->
            OddsFormat.lookup(id)?.let { format ->
                if (GlobalState.instance.user.oddsFormat != format) {
                    AppEventLogger.instance.logEvent("odds_display_update",
                        Bundle().apply {
                            putString("value_was", GlobalState.instance.user.oddsFormat.getNumericValue().toString())
                            putString("value_is", format.getNumericValue().toString())
                            putString("site_section", "Footer")
                        })

                    if (GlobalState.instance.user.isLoggedIn) {
                        // The body is built by string template with the numeric value quoted, e.g.
                        // value 2 gives {"oddsPreferenceId":"2"}; no response callback is
                        // attached.
                        val requestOptions = HttpLoader.RequestOptions(
                            method = HttpLoader.HttpMethod.POST,
                            contentType = HttpLoader.ContentType.TEXT_JSON,
                            data = """{"oddsPreferenceId":"${format.getNumericValue()}"}"""
                        )
                        HttpLoader().apply {
                            executeRequest(
                                "${GlobalState.getBaseUrl()}/moswrapperapi/setoddspreference",
                                requestOptions
                            )
                        }
                    }
                    // Unlike updateLanguage, the cookie and user format are set right after the
                    // request is started, whether or not the user is logged in.
                    CookieStoreManager.getInstance().setCookie(
                        "aps03",
                        "oty",
                        format.getNumericValue().toString()
                    )
                    GlobalState.instance.user.updateOddsFormat(format)
                }
            }
        }
    }

    override fun onWebViewPause() {}

    /**
     * Pauses the delegate while a popup is shown; onPopUpHidden resumes it.
     */
    override fun onPopUpShown() {
        delegate?.onPause()
    }

    /**
     * Page readiness is forwarded to the delegate as onSessionExpired.
     */
    override fun onWebPageReady() {
        delegate?.onSessionExpired()
    }

    override val visibilityMode: PopupManager.PopupPosition
        get() = PopupManager.PopupPosition.None

    /**
     * Runs the WebBridgeListener default for its effects but discards its result and returns false
     * for every url.
     */
    override fun shouldHandleUrl(url: String): Boolean {
        super<WebBridgeListener>.shouldHandleUrl(url)
        return false
    }

    override fun hide() {}

    /**
     * Caches the height for later GetAppRegHeader requests and also pushes it to the page
     * immediately.
     */
    override fun onHeightChanged(height: Float) {
        appRegHeader = height
        invokeJsMethod(
            NativeAppCallback.ReturnAppRegHeader,
            height)
    }

    override fun onFinishLoad() {}

    override fun onPageReload() {}

    override fun onWebViewClose() {}

    override fun onPopUpHidden() {
        delegate?.onResume()
    }

    /**
     * Registers this view as its own bridge delegate and as a WebPopupManager component, passing
     * itself for all three arguments, before the base attach runs.
     */
    override fun onFirstAttach() {
        addDelegate(this)
        if (!disableFullScreenHandler) webview.webChromeClient = chromeClient
        WebPopupManager.registerComponent(this, this, this)
        super.onFirstAttach()
    }

    /**
     * Overridden so every height change also updates the page body's CSS min-height.
     */
    override var height: Float
        get() = super.height
        set(value) {
            super.height = value
            updateMinHeight()
        }

    private fun updateMinHeight() {
        // Uses the web view's current pixel height converted with ComponentView.divideByDensity,
        // not the value just assigned; the script's result is ignored.
        webview.evaluateJavascript(
            "document.body.style.minHeight='${ComponentView.divideByDensity(webview.height.toFloat())}px';",
            null
        )
    }

    fun onConfigChanged(newConfig: Configuration) {
        chromeClient.onConfigChanged(newConfig)
    }

    fun preloadSubscriptions(topicList: String) {
        // Calls the page function named by PreloadSubscriptions with topicList as one string
        // argument, e.g. "x" gives name("x").
        evaluateJavaScript(NativeCallbacks.nameOf(NativeAppCallback.PreloadSubscriptions) + "(\"$topicList\")")
    }

    /**
     * Shows WebView custom views such as full-screen video over the activity window with a close
     * button in the top-right area, and grants protected-media permission.
     */
    internal class WebFooterChromeClient(
        val context: Context
    ) : WebChromeClient() {
        /**
         * Created in onShowCustomView; onConfigChanged does nothing while it is null.
         */
        private var closeButton: BitmapImageView? = null
        /**
         * Kept so onHideCustomView can detach the custom view from its parent.
         */
        private var customView: View? = null

        /**
         * Moves the close button after a rotation, 50 from the right edge in landscape and 30 in
         * portrait; e.g. screenWidthDp 800 in landscape puts it at x 750, y 50.
         */
        fun onConfigChanged(newConfig: Configuration) {
            closeButton?.let { button ->
                val x = if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 50.0f else 30.0f
                // Position and size are applied later through after(0.5f), not inside this
                // callback.
                after(0.5f) {
                    button.x = newConfig.screenWidthDp - x
                    button.y = 50.0f
                    button.resize(21.0f, 21.0f)
                }
            }
        }

        override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
            // Throws ClassCastException if the client was built with a context that is not an
            // Activity.
            val activity = context as Activity // Force cast for lock orientation...

            // Sensor orientation lets the full-screen view rotate; onHideCustomView locks the
            // activity back to portrait.
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            closeButton = BitmapImageView(context).also {
                it.name = "mainmodule/close_button.png"
                it.resize(21.0f, 21.0f)
                // Pixel width divided by ComponentView.scale gives layout units, so a 1080 px view
                // at scale 3 yields 360 and the button x becomes 330; a null view yields 0 and x
                // -30.
                val x = if (view?.width != null) (view.width / ComponentView.scale).toFloat() else 0F
                it.x = x - 30.0f
                it.y = 50.0f
                it.onLayoutChanged()
                // Tapping calls the WebView's callback, which is expected to lead to
                // onHideCustomView.
                it.setTapHandler { callback?.onCustomViewHidden() }
            }
            customView = view
            activity.window.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // Added after the custom view so the close button is layered above it.
            activity.window.addContentView(closeButton, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // Reposition the close button once the custom view has been laid out
            after(0.01f) {
                val x = if (view?.width != null) (view.width / ComponentView.scale).toFloat() else 0F
                closeButton?.x = x - 30.0f
                closeButton?.y = 50.0f
            }
        }

        /**
         * Locks the activity to portrait and removes both added views from their parents; the
         * fields keep their references.
         */
        @SuppressLint("SourceLockedOrientationActivity")
        override fun onHideCustomView() {
            (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            (closeButton?.parent as? ViewGroup)?.removeView(closeButton)
            (customView?.parent as? ViewGroup)?.removeView(customView)
        }

        /**
         * Returns a 1×1 ALPHA_8 bitmap as the poster shown before a video starts.
         */
        override fun getDefaultVideoPoster(): Bitmap {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        }

        /**
         * Grants only RESOURCE_PROTECTED_MEDIA_ID, even when other resources are requested as
         * well; requests without it, with null resources or a null request go to the base
         * WebChromeClient handling.
         */
        override fun onPermissionRequest(request: PermissionRequest?) {
            if (request != null) {
                val resources = request.resources
                if (resources != null) {
                    for(resource in resources) {
                        when (resource) {
                            PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID -> {
                                request.grant(arrayOf(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID))
                                return // break out of the function, we only care about one resource
                            }
                        }
                    }
                }

                super.onPermissionRequest(request)
            } else {
                super.onPermissionRequest(request)
            }
        }
    }
}
