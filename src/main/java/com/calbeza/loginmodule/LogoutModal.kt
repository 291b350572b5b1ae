/*
 * Builds a logout popup whose content comes from a topic stem. The stem is picked by a flag and
 * each child's component type is mapped to a view class that is created by reflection.
 * ConfirmLogoutModal and SecondLogoutModal build their own children the same way and hand each
 * AltLogoutModal button a weak delegate back to themselves. A tap on that button calls onLogout,
 * which removes the enclosing LogoutModal through PopupManager and logs out once the transition
 * finishes. ThirdLogoutModal hosts a web view whose page messages are decoded by MembersBridge,
 * and PhoneLinkLabel turns a marked span of its text into a dial link.
 */
package com.calbeza.loginmodule

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.DataModel
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ComponentView
import app.theme.ThemePresets
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.StemLabel
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.StemView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.gen6.ui.withAfterCallback
import com.calbeza.gen6.ui.withAfterOnce
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.ModuleId
import com.calbeza.mainmodule.SportsWebView
import com.calbeza.sportsbook.App
import logging.LogLevel
import java.lang.ref.WeakReference
import kotlin.reflect.full.primaryConstructor

/**
 * A modal popup that builds its content from the children of the "#LMI#" or "#LIM#" topic stem.
 *
 * It closes itself, and the user is logged out, when the logout call-to-action of one of its content modals is tapped.
 */
class LogoutModal(context: Context) : LayoutView(context), AnimatedVisibility {

    /**
     * When true the "#LMI#" content (inactivity logout) is shown,
     * otherwise the "#LIM#" content.
     */
    var showInactivityLogoutModal = false

    /**
     * Content is chosen once, on first attach, so showInactivityLogoutModal has to be set before
     * the view is attached. The size observer registered here is removed in onDetachedFromWindow.
     */
    override fun onFirstAttach() {
        UiState.registerObserver(this) { width = it.width; height = it.height }
        if (showInactivityLogoutModal) {
            populateStems("#LMI#")
        } else {
            populateStems("#LIM#")
        }
    }

    /**
     * Only "#LMI#" selects that stem, and any other key looks up "#LIM#". Children whose component
     * type has no entry in modalsByKey are skipped, and the rest are built through their primary
     * constructor with the context as the only argument.
     */
    private fun populateStems(key: String) {
        val topicStem = if (key == "#LMI#") {
            GlobalState.lazyHandlerOne.findStem("#LMI#")
        } else {
            GlobalState.lazyHandlerOne.findStem("#LIM#")
        }
        // A missing stem or one with zero children leaves the popup with no content.
        if (topicStem != null && topicStem.getChildren().size > 0) {
            topicStem.getChildren().forEach { child ->
                modalsByKey[child.stemData.getString(ComponentRegistry.componentType)]
                        ?.primaryConstructor
                        ?.call(context)
                        ?.let {
                            // The stem is assigned before addChild, so the child already holds it
                            // when it joins the view tree.
                            it.stem = child
                            addChild(it)
                        }
            }
        }
    }

    /**
     * Show and hide do nothing here, and dismissal goes through PopupManager.removePopup in the
     * content modals instead.
     */
    override fun show() {}

    override fun hide() {}

    fun onPopupClosing() {}

    override val visibilityMode: PopupManager.PopupPosition get() = PopupManager.PopupPosition.None

    override fun onDetachedFromWindow() {
        UiState.unregisterObserver(this)
        super.onDetachedFromWindow()
    }

    abstract class StemModalBase(context: Context) : LayoutView(context), StemObserver {

        override fun onStemDetached() {}

    }

    /**
     * A 325-wide card that builds its children from modalsByKeyAlt and acts as the LogoutListener
     * for any AltLogoutModal among them.
     */
    class ConfirmLogoutModal(context: Context) : StemModalBase(context), LogoutListener {
        override var stem: TopicStem? = null

        /**
         * Centers this card in its superview on both axes, and does nothing while there is no
         * superview.
         */
        private fun refreshInSuperview() {
            superview?.let { sv ->
                ComponentView.alignment.centerHorizontally(sv, this)
                ComponentView.alignment.centerVertically(sv, this)
            }
        }

        override fun onFirstAttach() {
            width = 325f
            stem?.let { stem ->
                stem.getChildren().forEach { child ->
                    modalsByKeyAlt[child.stemData.getString(ComponentRegistry.componentType)]
                            ?.primaryConstructor
                            ?.call(context)
                            ?.let {
                                if (it is AltLogoutModal) {
                                    // The button holds this modal only weakly, so the button does
                                    // not keep the card alive.
                                    it.delegate = WeakReference(this)
                                }
                                it.stem = child
                                addChild(it)
                            }
                }
            }
        }

        override fun onLayoutChildren() {
            val stem = stem ?: return
            // The stem's padding attributes are reused as the stack gaps, and a missing or
            // non-numeric value counts as zero. For example, paddingTop "12" gives a title gap of
            // 12f, while "abc" gives 0f.
            val titleGap = stem.stemData.getString(ComponentRegistry.paddingTop)?.toFloatOrNull() ?: 0f
            val bodyGap = stem.stemData.getString(ComponentRegistry.paddingLeft)?.toFloatOrNull() ?: 0f
            val phoneNumberGap = stem.stemData.getString(ComponentRegistry.paddingRight)?.toFloatOrNull() ?: 0f
            val logoutGap = stem.stemData.getString(ComponentRegistry.paddingBottom)?.toFloatOrNull() ?: 0f
            // The gaps go to verticalStack in the order body, phone number, title, logout, not in
            // the order they are read above. Centering in the superview is attached through
            // withAfterOnce, and a fresh layout is assigned on every pass.
            layout = verticalStack(bodyGap, phoneNumberGap, titleGap, logoutGap).withAfterOnce(this::refreshInSuperview)
        }

        /**
         * Fills the whole card with the white preset at corner radius 2.
         */
        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) =
            graphics.drawRoundedRect(rect, ThemePresets.PresetWhite25Alt, 2f)

        override fun onLogout() {
            // Nothing is dismissed unless the direct superview is a LogoutModal; once it is gone, the user is logged out (if not yet: the inactivity modal comes after the logout).
            PopupManager.removePopup(superview as? LogoutModal ?: return, transitionComplete = { if (GlobalState.lazyHandlerTwo.isLoggedIn) SessionManager.instance.logout() })
        }
    }

    /**
     * Works like ConfirmLogoutModal, but it resets the session manager when first attached and
     * logs out without checking the login state.
     */
    class SecondLogoutModal(context: Context) : StemModalBase(context), LogoutListener {
        override var stem: TopicStem? = null

        override fun onFirstAttach() {
            width = 325f
            val stem = stem ?: return
            stem.getChildren().forEach { child ->
                modalsByKeyAlt[child.stemData.getString(ComponentRegistry.componentType)]
                        ?.primaryConstructor
                        ?.call(context)
                        ?.let {
                            if (it is AltLogoutModal) {
                                it.delegate = WeakReference(this)
                            }
                            it.stem = child
                            addChild(it)
                        }
            }

            // The reset runs after the children have been added, once for each first attach of
            // this card.
            SessionManager.instance.reset()
        }

        override fun onLayoutChildren() {
            val stem = stem ?: return
            val titleGap = stem.stemData.getString(ComponentRegistry.paddingTop)?.toFloatOrNull() ?: 0f
            val bodyGap = stem.stemData.getString(ComponentRegistry.paddingLeft)?.toFloatOrNull() ?: 0f
            val phoneNumberGap = stem.stemData.getString(ComponentRegistry.paddingRight)?.toFloatOrNull() ?: 0f
            val logoutGap = stem.stemData.getString(ComponentRegistry.paddingBottom)?.toFloatOrNull() ?: 0f
            // Set once: a new layout on every pass made each pass's height change (the stack's, then
            // bodyGap added after it) ask for another pass. The callback runs after each layout pass.
            if (layout == null) layout = verticalStack(bodyGap, phoneNumberGap, titleGap, logoutGap).withAfterCallback {
                // The gap is added after the stack has sized the card, so centering uses the
                // taller height. For example, a stack height of 200 and a bodyGap of 10 give 210
                // before centering.
                superview?.let { sv ->
                    height += bodyGap
                    ComponentView.alignment.centerHorizontally(sv, this)
                    ComponentView.alignment.centerVertically(sv, this)
                }
            }
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) =
                graphics.drawRoundedRect(rect, ThemePresets.PresetWhite25Alt, 2f)

        override fun onLogout() {
            // Nothing happens unless the direct superview is a LogoutModal, and logout is called
            // after the removal transition whatever the current login state is.
            PopupManager.removePopup(superview as? LogoutModal ?: return, transitionComplete = { SessionManager.instance.logout() })
        }
    }

    /**
     * Every field is nullable, so keys absent from the JSON decode as null, and postMessage reads
     * only message and url.
     */
    @DataModel
    data class MembersPayload(
            var message: String?,
            var loginStateChanged: String?,
            var sessionTerminated: String?,
            var sourceOrigin: String?,
            var source: Int?,
            var url: String?,
            var membersNotificationRequired: String?
    )

    /**
     * Receives string messages from the web page and acts on them, using popupManagerDelegate as
     * the popup to remove and webView to reply into.
     */
    class MembersBridge(
            private val popupManagerDelegate: AnimatedVisibility,
            private val webView: BridgedWebView
    ) : MessageHandler {

        override fun postMessage(message: String) {
            // Empty messages are dropped before any decoding is tried.
            if (message.isEmpty()) return

            // A decode failure is logged with the exception message, or an empty string when there
            // is none, and the message is then ignored.
            val payload: MembersPayload? = try {
                JsonUtil.fromString(message, MembersPayload::class.java)
            } catch (e: Exception) {
                GlobalState.logger.log("Failed to decode MembersPayload", LogLevel.ERROR, mapOf("Error" to (e.message ?: "")))
                null
            }

            if (payload == null) return

            // A null or unrecognized message value falls through with no effect. IFRAME_LOADED is
            // answered by posting IFRAME_HOSTED into the page's window, and IFRAME_COMPLETE
            // removes the popup.
            when (payload.message) {
                "IFRAME_LOADED" -> webView.evaluateJavaScript("window.postMessage({ message: \"IFRAME_HOSTED\"})")
                "IFRAME_COMPLETE" -> PopupManager.removePopup(popupManagerDelegate)
                "NAV_BROWSER" -> {
                    // A null url is parsed as an empty string.
                    val uri = Uri.parse(payload.url ?: "") ?: return
                    try {
                        // When there is no current activity the call is skipped, and a missing
                        // handler for the intent is only logged.
                        App.currentActivity?.startActivity(Intent(Intent.ACTION_VIEW).also { it.data = uri })
                    } catch (e: ActivityNotFoundException) {
                        GlobalState.logger.log("Unable to open url", LogLevel.ERROR, mapOf("Error" to (e.message ?: "")))
                    }
                }
            }
        }
    }

    /**
     * Fills its area with a web view that loads the members router page and is wired to
     * MembersBridge.
     */
    class ThirdLogoutModal(context: Context) : StemModalBase(context), WebBridgeListener, AnimatedVisibility {
        override var stem: TopicStem? = null

        var webView: SportsWebView = com.calbeza.mainmodule.SportsWebView(context)

        /**
         * Built once at construction. Every case-sensitive "www" in the base URL becomes
         * "members", and the platform id is appended as the last query parameter.
         */
        private val url: String =
                GlobalState.getBaseUrl().replace("www", "members", false) + "/redirectionapi/router?pageid=59&prdid=1&platformid=" + GlobalState.lazyHandlerTwo.platformId

        private var webViewAdded = false

        override fun onLayoutChildren() {
            // Each layout pass registers an observer that copies the UiState size onto this view.
            UiState.registerObserver { height = it.height; width = it.width }
            // The flag makes the web view setup below run once, on the first layout pass.
            if (webViewAdded) return
            webViewAdded = true
            includeInLayout = false
            webView.suspended = false
            webView.backgroundColor = ThemePresets.PresetBrown1
            addChild(webView)
            // When the superview is not an AnimatedVisibility, the web view stays added but
            // nothing is loaded. Because the flag is already set, later passes do not retry.
            val popupManagerDleegate = superview as? AnimatedVisibility ?: return
            webView.loadUrl(url)
            // The bridge is given the superview as the popup that IFRAME_COMPLETE removes.
            webView.registerMessageHandler(MembersBridge(popupManagerDleegate, webView), JsMessageType.Members)
        }

        override fun onReset() {}

        override fun show() {}

        override fun hide() {}

        fun onPopupClosing() {}

        override val visibilityMode: PopupManager.PopupPosition get() = PopupManager.PopupPosition.None

        fun onPageStarted() {}

        override fun onFinishLoad() {}

        fun onLoadingChanged(loading: Boolean) {}

        fun onPageError() {}

        fun onBridgeReady() {}

        override fun onWebViewClose() {}

        override fun onDetachedFromWindow() {
            // The web view is destroyed when this view leaves the window, before the base class
            // detaches.
            webView.destroy()
            super.onDetachedFromWindow()
        }

        /**
         * Keeps the web view the same size as this view after each children update.
         */
        override fun onChildrenUpdate() {
            super.onChildrenUpdate()
            webView.height = height
            webView.width = width
        }
    }

    /**
     * A wrapper whose only child is a PhoneLinkLabel sharing its stem, and the label's width
     * follows the wrapper's width.
     */
    class FirstAltLogoutModal(context: Context) : StemView(context) {

        private var link = PhoneLinkLabel(context)

        override fun onFirstAttach() {
            percentWidth = ScreenMetrics.defaultPercentWidth
            // The stem is passed on at first attach, so it must already be set on this view by
            // then.
            link.stem = stem
            addChild(link)
        }

        override fun onChildrenUpdate() {
            link.width = width
        }
    }

    /**
     * Shows one bold autosizing text field, centered horizontally, with the view's height
     * following the text.
     */
    class SecondAltLogoutModal(context: Context) : StemView(context) {
        override var stem: TopicStem? = null

        val text = AttributedTextField(context)

        override fun onFirstAttach() {
            percentWidth = ScreenMetrics.defaultPercentWidth
            text.autosizeToTextWidth = true
            text.autosizeToTextHeight = true
            text.textFormat = boldTextFormat
            addChild(text)
        }

        override fun onChildrenUpdate() {
            height = text.height
            // For example, a width of 300 and a text width of 120 put the text at x 90.
            text.x = (width.minus(text.width)) / 2
        }

        override fun onLayoutChildren() {
            stem?.let { it.stemData.getString(ComponentRegistry.text)?.let { text.unsubscribe(it, ModuleId.LoginModule) } }
        }
    }

    /**
     * Implemented by ConfirmLogoutModal and SecondLogoutModal, and called from AltLogoutModal's
     * tap handler.
     */
    interface LogoutListener {
        fun onLogout()
    }

    /**
     * A 305 by 50 button with a centered bold label that forwards taps to its delegate.
     */
    class AltLogoutModal(context: Context) : StemView(context) {

        private val label = SimpleView(context)

        var delegate: WeakReference<LogoutListener>? = null

        override fun onFirstAttach() {
            markTransparent()
            height = 50f
            width = 305f
            label.autosizeToTextWidth = true
            label.autosizeToTextHeight = true
            label.textFormat = boldTextFormat
            addChild(label)
        }

        override var stem: TopicStem? = null

        /**
         * When no delegate was set, or the listener has been garbage collected, a tap does
         * nothing.
         */
        override var tapHandler: ((Tap) -> Unit)? = {
            delegate?.get()?.onLogout()
        }

        override fun onChildrenUpdate() {
            // Centers the label. For example, a height of 50 and a label height of 20 give y 15.
            label.y = (height.minus(label.height)) / 2
            label.x = (width.minus(label.width)) / 2
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.drawRoundedRect(rect, ThemePresets.PresetSlate5, 2f)
        }

        override fun onLayoutChildren() {
            stem?.let { it.stemData.getString(ComponentRegistry.text)?.let { label.unsubscribe(it, ModuleId.LoginModule) } }
        }
    }

    class PhoneLinkLabel(context: Context) : StemLabel(context) {
        /**
         * Character ranges of the marked spans in the stripped text. They are rebuilt on every
         * transform and used both for styling and for the tap handler.
         */
        private var ranges: Array<IntRange> = arrayOf()

        // Pairs of \u0001 markers delimit the tappable ranges; the markers are removed from the text.
        override var transformBy: (String) -> String = {
            ranges = arrayOf()
            var text = it
            this.text = text

            var doWork = true
            while (doWork) {
                doWork = false
                val from = text.indexOf("\u0001")
                if (from == -1) break
                text = text.replaceFirst("\u0001", "")
                val to = text.indexOf("\u0001")
                // A lone trailing marker is removed without producing a range.
                if (to == -1) break
                text = text.replaceFirst("\u0001", "")
                // Each new range is put in front, so later pairs come first in the array.
                ranges = arrayOf(IntRange(from, to)) + ranges
                doWork = true
            }
            if (ranges.size == 1) {
                // A dial tap handler is added only when exactly one marked range exists, and zero
                // or several ranges give none.
                val action = { dialPhone(context) }
                val r = ranges[0]
                addRangeTapHandler(r.first, r.last, action)
            }
            text
        }

        private fun dialPhone(context: Context) {
            val stem = stem ?: return
            // The phone number is read from the stem's paddingTop attribute. A missing value means
            // nothing is dialed.
            val phone = stem.stemData.getString(ComponentRegistry.paddingTop)
            if (phone != null) {
                val uri = Uri.parse("tel://" + phone)
                if (uri != null) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = uri
                    context.startActivity(intent)
                } else {
                    GlobalState.logger.log("Unable to start call for LastLoginModal", LogLevel.ERROR)
                }
            }
        }

        override fun getAttributes(): SpannableStringBuilder {
            val sb = SpannableStringBuilder(text)
            ranges.forEach {
                // Colors and styles each range with the wrapped text format. The span end is
                // exclusive, so a range of 5..8 covers characters 5 to 7.
                sb.setSpan(ForegroundColorSpan(wrappedTextFormat.color.argb), it.first, it.last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                sb.setSpan(StyleSpan(wrappedTextFormat.font.style), it.first, it.last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            return sb
        }

        override fun onChildrenUpdate() {
            super.onChildrenUpdate()
            // Copies the label's height onto its superview, so FirstAltLogoutModal grows with the
            // wrapped text.
            superview?.let { it.height = height }
        }

        override fun onLayoutChildren() {
            super.onLayoutChildren()
            stem?.let { stem -> stem.stemData.getString(ComponentRegistry.text)?.let { unsubscribe(it, ModuleId.MainModule) } }
        }

        override fun onFirstAttach() {
            // The module name and height autosizing are set before the base class's onFirstAttach
            // runs. The stem attribute name and bold format are set after it.
            moduleName = ModuleId.LoginModule
            autosizeToTextHeight = true
            super.onFirstAttach()
            stemAttributeName = ComponentRegistry.text
            textFormat = boldTextFormat
        }
    }
}
