/*
 * Hosts a bet slip web view along the bottom of the layout and keeps native state in step with the
 * messages that page sends. On first attach the web view is configured and added as a child. Its
 * "/BS/" route loads at once if the sports config is already loaded, otherwise when
 * onFlashVarsParsed fires. Bet add, remove and clear messages update the local bet lists and are
 * repeated into an optional second attached web view, which attachWebView rebuilds from those
 * lists. Position messages set visibleHeight, which touch handling, hide distance and
 * runAfterPositionUpdate all read. show and hide tween y between baseY and baseY plus
 * slideDistance, and the outcome is remembered per tab for onContentChanged.
 */
package jalvedor

import android.content.Context
import android.graphics.Bitmap
import android.view.MotionEvent
import app.back.BackDelegate
import app.back.BackDelegateRegistry
import app.popup.PopUpListener
import app.popup.WebPopupManager
import com.calbeza.betslipmodule.AcceptOddsOrLineChanges
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.BetType
import com.calbeza.gen6.data.EditBetsModule
import com.calbeza.gen6.data.SportsConfig
import com.calbeza.gen6.data.SportsConfigListener
import com.calbeza.gen6.data.SwitchState
import com.calbeza.gen6.data.User
import com.calbeza.gen6.data.UserPropertyListener
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.navigation.NavigationDelegate
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.FeatureFlagKey
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.ShareType
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.mainmodule.MainModuleHost
import com.calbeza.sharemodule.BetShareManager
import com.calbeza.sharemodule.BetShareTheme
import com.google.gson.reflect.TypeToken
import logging.EntryType
import logging.LogLevel
import org.json.JSONObject
import kotlin.text.Charsets

/**
 * Hosts the jalvedor web view, slides it in and out, and mirrors bet changes to a second attached
 * web view. Touches are claimed only over the visible slip, and bet lists are kept so a newly
 * attached view can be rebuilt.
 */
class JalvedorView(context: Context) : LayoutView(context), com.calbeza.gen6.data.JalvedorView, WebBridgeListener, NavigationDelegate, SportsConfigListener, BackDelegate, AnimatedVisibility, PopUpListener, UserPropertyListener {

    /**
     * Set from the betCount key of a JalvedorPropertiesChanged message; a value of 0 there
     * triggers the cleared callback.
     */
    override var currentBetCount = 0

    /**
     * Mirrors the jalvedorStateExpanded key of the last JalvedorState message that had it, and
     * decides whether onBackPressed consumes the press.
     */
    private var isExpanded = false
    /**
     * Read through isJalvedorOpen and written by setReceipt, including from the isReceipt key of
     * JalvedorPropertiesChanged.
     */
    private var receipt = false
    override var jalvedorType: BetType? = null
    override var editBetsModule: EditBetsModule? = null

    /**
     * Runs once, 0.2 s after a properties message leaves currentBetCount at 0, and is then
     * cleared; clearOpenBets and setOnDismissCallback replace it.
     */
    private var jalvedorClearedCallback: (() -> Unit)? = null
    /**
     * Held until the next JalvedorPosition message, which runs it and clears it.
     */
    private var pendingCallback: (() -> Unit)? = null
    /**
     * Height of the visible slip from the last JalvedorPosition message, or 0 when that height was
     * missing or the last added bet was removed; 0 means touches pass through and
     * runAfterPositionUpdate runs callbacks at once.
     */
    private var visibleHeight = 0f

    /**
     * Slip geometry from the last JalvedorSlipPosition message, used only to pick the snapshot
     * region when sharing a receipt.
     */
    private var slipHeight = 0f
    private var slipWidth = 0f
    private var slipX = 0f

    /**
     * Claims a touch only inside the bottom band of height visibleHeight while no hide is in
     * progress; for example, height 800 and visibleHeight 200 claim local y 600 and below.
     */
    override fun shouldHandleTouch(point: Point2, event: MotionEvent?): Boolean {
        // point is in parent coordinates, so the view's own y is subtracted before comparing with
        // its height.
        val localY = point.y - y // convert to local
        if (visibleHeight <= 0f) return false
        if (localY < height - visibleHeight) return false // outside visible slip region
        if (isHiding) return false // don't intercept during hide animation
        return true
    }

    private fun captureWebView(closure: (Bitmap) -> Unit) {
        // The rect's top is measured up from the bottom edge. For example, height 800 and
        // slipHeight 300 give a capture starting at y 500. The values come from the last
        // JalvedorSlipPosition message and are all zero before one arrives.
        val rect = ScaledRect(slipX, height - slipHeight, slipWidth, slipHeight)
        webView.captureSnapshot(rect) { bitmap -> closure(bitmap) }
    }

    /**
     * The show or hide tween in progress; null when no slide is running, which lets setY update
     * baseY.
     */
    private var slideAnimation: Tween? = null

    fun setMainModule(mainModule: MainModuleHost) {
        this.mainModule = mainModule
    }

    private var mainModule: MainModuleHost? = null

    /**
     * Not read or written by the code shown.
     */
    private var hostView: LayoutView? = null

    fun getJalvedorClearedCallback(): (() -> Unit)? = jalvedorClearedCallback

    fun setJalvedorClearedCallback(value: (() -> Unit)?) {
        jalvedorClearedCallback = value
    }

    /**
     * Routes the dismiss callback into the same slot that clearOpenBets and the zero-bet
     * properties message use.
     */
    override fun setOnDismissCallback(callback: () -> Unit) = setJalvedorClearedCallback(callback)

    override val isJalvedorOpen: Boolean
        get() = this.receipt

    /**
     * isHiding is set when a hide tween is created and cleared by show; isShown becomes true only
     * when a show tween completes.
     */
    private var isHiding = false
    private var isShown = false

    /**
     * Last show or hide outcome per tab, written when a tween completes; onContentChanged treats a
     * tab missing from the map as visible.
     */
    private val visibilityByTab = mutableMapOf(
        NavigationTab.HOME to true,
        NavigationTab.INPLAY to true,
        NavigationTab.MYBETS to true,
        NavigationTab.SEARCH to true,
        NavigationTab.SPORTS to true,
        NavigationTab.RACING to true,
        NavigationTab.OFFERS to true
    )

    override var webView = BridgedWebView(context)
    /**
     * Optional second web view that receives every bet change seen here; set by attachWebView.
     */
    private var attachedWebView: BridgedWebView? = null
    /**
     * Raw bet payloads in arrival order, kept only so attachWebView can replay them; removals drop
     * every entry equal to the payload.
     */
    private val addedBets = ArrayList<String>()
    private val builderBets = ArrayList<String>()

    /**
     * Pushes the flag into the page and also stores it, so the preference and the page agree.
     */
    override fun setSkipConfirmBet(skip: Boolean) {
        webView.evaluateJavaScript(NativeCallbacks.nameOf(NativeAppCallback.JalvedorSkipConfirm_UpdateValue) + "(" + skip + ")")
        UserPreferences.setBooleanPref(FeatureFlagKey.SKIP_CONFIRM_BET_ENABLED, skip)
    }

    override fun setReceipt(value: Boolean) {
        this.receipt = value
    }

    /**
     * Only one callback waits at a time, and a second call replaces the first. The waiting
     * callback runs on the next JalvedorPosition message.
     */
    fun runAfterPositionUpdate(callback: () -> Unit) {
        webView.forceRepaint()
        // Without a visible slip there is no position update to wait for
        if (visibleHeight == 0f) {
            callback()
        } else {
            pendingCallback = callback
        }
    }

    /**
     * Width and layout flags are set before the web view is added, and the user listener is
     * registered before loading so offer status changes reach the page.
     */
    override fun onFirstAttach() {

        setPercentWidth(ScreenMetrics.getFullWidth())
        setIncludeInLayout(false)
        AppNavigationManager.addDelegate(this)

        webView.setPercentWidth(ScreenMetrics.getFullWidth())
        webView.suspended = false
        webView.addDelegate(this)
        // Registers the web view with the popup manager, with this view as the listener for popup
        // events.
        WebPopupManager.registerComponent(webView, this, this)
        addChild(webView)

        val appServices = GlobalState
        appServices.user().addListener(this)

        if (appServices.sportsConfig.isLoaded) {
            webView.loadHash("/BS/")
        } else {
            // The route is loaded later from onFlashVarsParsed, which also removes this delegate
            // so the load happens once.
            appServices.sportsConfig.addDelegate(this)
        }
    }

    override fun onFlashVarsParsed(flashVars: SportsConfig) {
        GlobalState.sportsConfig.removeDelegate(this)
        webView.loadHash("/BS/")
    }

    override fun onReset() {

    }

    /**
     * Handles string messages from this view's own page: bet lists are updated first, then the
     * same payload is passed to the attached web view with double quotes escaped so it stays a
     * single JS string argument.
     */
    override fun onMessage(type: JsMessageType, payload: String) {
        when (type) {
            JsMessageType.JalvedorWebView_JalvedorBetAdded -> {
                addedBets.add(payload)
                attachedWebView?.evaluateJavaScript("${NativeCallbacks.nameOf(NativeAppCallback.JalvedorBetAdded)}(\"${payload.replace("\"", "\\\"")}\")")
            }
            JsMessageType.JalvedorWebView_JalvedorBetRemoved -> {
                addedBets.removeAll { t -> t == payload }
                attachedWebView?.evaluateJavaScript("${NativeCallbacks.nameOf(NativeAppCallback.JalvedorBetRemoved)}(\"${payload.replace("\"", "\\\"")}\")")

                // With no bets left the slip has no visible height, so touches stop being claimed
                // before any position message arrives.
                if(addedBets.size == 0){
                    visibleHeight = 0f
                }

            }
            JsMessageType.JalvedorWebView_JalvedorBetBuilderBetAdded -> {
                builderBets.add(payload)
                attachedWebView?.evaluateJavaScript("${NativeCallbacks.nameOf(NativeAppCallback.JalvedorBetBuilderBetAdded)}(\"${payload.replace("\"", "\\\"")}\")")
            }
            JsMessageType.JalvedorWebView_JalvedorBetBuilderBetRemoved -> {
                builderBets.removeAll { t -> t == payload }
                attachedWebView?.evaluateJavaScript("${NativeCallbacks.nameOf(NativeAppCallback.JalvedorBetBuilderBetRemoved)}(\"${payload.replace("\"", "\\\"")}\")")
            }
            JsMessageType.JalvedorWebView_JalvedorBetBuilderClearTray -> {
                builderBets.clear()
                attachedWebView?.evaluateJavaScript("${NativeCallbacks.nameOf(NativeAppCallback.JalvedorBetBuilderClearTray)}(\"${payload.replace("\"", "\\\"")}\")")
            }

                // The streaming messages change no local state; each only calls the matching
                // callback in the attached web view with an empty template literal.
                JsMessageType.JalvedorWebView_DisableCloseFullscreenButton -> {
                    attachedWebView?.evaluateJavaScript("${NativeAppCallback.StreamingDisableCloseFullscreenButton.callbackName}(``)")
                }

                JsMessageType.JalvedorWebView_EnableCloseFullscreenButton -> {
                    attachedWebView?.evaluateJavaScript("${NativeAppCallback.StreamingEnableCloseFullscreenButton.callbackName}(``)")
                }

                JsMessageType.JalvedorWebView_ShowStreamingMarkets -> {
                    attachedWebView?.evaluateJavaScript("${NativeAppCallback.StreamingShowStreamingMarkets.callbackName}(``)")
                }

                JsMessageType.JalvedorWebView_HideStreamingMarkets -> {
                    attachedWebView?.evaluateJavaScript("${NativeAppCallback.StreamingHideStreamingMarkets.callbackName}(``)")
                }
            // Parses the receipt themes, snapshots the slip region and passes both to the share
            // manager.
            JsMessageType.ShareBetReceipt -> handleShareBetReceipt(payload)

            JsMessageType.JalvedorAcceptOddsChanged -> {
                try {
                    val changes = JsonUtil.fromString(payload, AcceptOddsOrLineChanges::class.java)

                    // An aaloc value that matches no SwitchState, or a missing one, is logged and
                    // ends onMessage without changing any state.
                    val newState = SwitchState.find(changes.aaloc ?: "") ?: run {
                        GlobalState.logger().log("Unable to determine the new Accept Odds or Lines Changes State", LogLevel.ERROR, mapOf(
                            "WebView message" to payload
                        ))
                        return
                    }

                    //Update the local accept odds change state
                    setAcceptOddsChange(newState)
                    GlobalState.user().updateAcceptOddsChange(newState)

                } catch (e: Exception) {
                    GlobalState.logger().log("Unable to decode payload for AcceptOddsOrLineChanges", LogLevel.ERROR, mapOf(
                        "Error" to (e.message ?: "")
                    ))
                }
            }
            else -> { }
        }
    }

    override fun onPageSelected(pageData: String, flags: Int?) {

    }

    override fun onOfferStatusChanged(user: User, newValue: Boolean) {
        // Sends the user's current offer status into the page as the call's argument.
        webView.evaluateJavaScript(NativeCallbacks.nameOf(NativeAppCallback.SetCCRMOfferStatus) + "(" + GlobalState.user().ccrmOfferStatus + ")")
    }

    override val visibilityMode: PopupManager.PopupPosition get() = PopupManager.PopupPosition.None

    override fun onWebPageReady() {

    }

    override fun onPageReload() {

    }

    override fun onWebViewClose() {

    }

    fun onUnload() {

    }

    /**
     * Setting the same height again does nothing; otherwise the web view is resized to match.
     */
    override var height: Float
        get() = super.height
        set(value) {
        if(super.height == value) return
        super.height = value

        webView.setHeight(super.height)
    }

    /**
     * baseY is the shown resting position. With no tween running and isHiding set, the view sits
     * slideDistance below it; for example, y 900 with slideDistance 300 gives baseY 600.
     */
    override fun setY(value: Float) {
        super.setY(value)

        // Track the resting position only while no slide animation is running
        if(slideAnimation == null && isHiding == false) {
            baseY = value
        } else if(slideAnimation == null && isHiding) {
            baseY = value - slideDistance
        }
    }

    override fun onWebViewPause() {
    }

    override fun onSuspendChanged(isSuspended: Boolean) {
    }

    /**
     * Handles binary messages whose bytes are read as UTF-8 JSON; keys other than the ones listed
     * are ignored.
     */
    override fun onData(type: JsMessageType, data: ByteArray) {
        when(type) {
            JsMessageType.JalvedorSkipConfirm_ValueChanged -> {
                val jsonData = JSONObject(data.toString(Charsets.UTF_8))

                // A message without an enabled key stores false; any string other than a
                // case-insensitive "true" also counts as false.
                var enabled: Boolean? = null
                jsonData.keys().forEach { key ->
                    when (key) {
                        "enabled" -> enabled = jsonData.getString(key).toBoolean()
                    }
                }

                UserPreferences.setBooleanPref(FeatureFlagKey.SKIP_CONFIRM_BET_ENABLED, enabled ?: false)
            }
            JsMessageType.JalvedorWebView_JalvedorPropertiesChanged  -> {
                val jsonData = JSONObject(data.toString(Charsets.UTF_8))
                jsonData.keys().forEach { key ->
                    when (key) {
                        "isReceipt" -> setReceipt(jsonData.getBoolean(key))
                        "jalvedorType" -> {
                            // An unknown code leaves jalvedorType null.
                            jalvedorType = BetType.values().find { it.code == jsonData.getInt(key) }
                        }
                        "betCount" -> currentBetCount = jsonData.getString(key).toInt()
                    }
                }

                // Also runs when the message carried no betCount key but the count was already 0;
                // the 0.2 s delay comes before the callback is invoked and released.
                if (currentBetCount == 0) {
                    after(0.2f) {
                        jalvedorClearedCallback?.invoke()
                        jalvedorClearedCallback = null
                    }
                }
            }
            JsMessageType.JalvedorWebView_JalvedorSlipPosition -> {
                val json = data.toString(Charsets.UTF_8)
                val jsonData = JSONObject(json)

                // Missing or non-numeric fields are logged and then stored as 0, so a partly
                // broken message still replaces all three values.
                var height: Float? = null
                var width: Float? = null
                var x: Float? = null
                var y: Float? = null

                jsonData.keys().forEach { key ->
                    when (key) {
                        "height" -> height = jsonData.getString(key).toFloatOrNull()
                        "width" -> width = jsonData.getString(key).toFloatOrNull()
                        "x" -> x = jsonData.getString(key).toFloatOrNull()
                        "y" -> y = jsonData.getString(key).toFloatOrNull()
                    }
                }

                if(height == null || width == null || x == null || y == null) {
                    GlobalState.logger().log("Failed to decode JalveDorPosition", LogLevel.ERROR, mapOf(
                        "WebView message" to json
                    ))
                }

                slipHeight = height ?: 0f
                slipWidth = width ?: 0f
                slipX = x ?: 0f
            }
            // Sets visibleHeight, a missing height becoming 0, and then releases any callback
            // queued by runAfterPositionUpdate.
            JsMessageType.JalvedorWebView_JalvedorPosition -> {
                val json = data.toString(Charsets.UTF_8)
                val jsonData = JSONObject(json)

                var height: Float? = null
                var width: Float? = null
                var x: Float? = null

                jsonData.keys().forEach { key ->
                    when (key) {
                        "height" -> height = jsonData.getString(key).toFloatOrNull()
                        "width" -> width = jsonData.getString(key).toFloatOrNull()
                        "x" -> x = jsonData.getString(key).toFloatOrNull()
                    }
                }

                if(height == null || width == null || x == null) {
                    GlobalState.logger().log("Failed to decode JalveDorPosition", LogLevel.ERROR, mapOf(
                        "WebView message" to json
                    ))
                }

                visibleHeight = height ?: 0f
                pendingCallback?.invoke()
                pendingCallback = null
            }

            JsMessageType.JalvedorWebView_JalvedorState -> {
                val json = data.toString(Charsets.UTF_8)
                val jsonData = JSONObject(json)

                var state: Boolean? = null
                jsonData.keys().forEach { key ->
                    when (key) {
                        "jalvedorStateExpanded" -> state = jsonData.getString(key).toBoolean()
                    }
                }

                // A message without the key keeps the previous expanded value, and back delegate
                // registration below still follows that value.
                state?.let {
                    isExpanded = it
                } ?: run {
                    GlobalState.logger().log("Failed to decode JalveDorState", LogLevel.ERROR, mapOf(
                        "WebView message" to json
                    ))
                }

                // Expanded promotes this view in the back delegate registry so it gets back
                // presses; collapsed removes it.
                if(!isExpanded) BackDelegateRegistry.removeDelegate(this) else {
                    BackDelegateRegistry.promoteDelegate(this)
                }
            }

            JsMessageType.JalvedorWebView_ResetBSCookie -> {
                // Overwrites the cookie named bs through the shared cookie store.
                CookieStoreManager.getInstance().setCookie("bs", "", "")
            }

                else -> {}
        }
    }

    /**
     * Any tween still held while not hiding, such as a show in progress, is started and released
     * first. Then slideDistance takes the current visibleHeight even if a hide is already under
     * way.
     */
    override fun hide() {

        slideAnimation?.takeUnless { isHiding }?.apply {
            start()
            isShown = false
            slideAnimation = null
        }

        slideDistance = visibleHeight
        if(isHiding) return

        GlobalState.logger().log("Hiding jalvedor", LogLevel.INFO, entryType = EntryType.BET_SLIP_ENTRY)

        slideAnimation?.start()
        // y goes from baseY to baseY plus slideDistance over 0.2 s; for example, baseY 500 and
        // slideDistance 300 move it from 500 to 800.
        slideAnimation = createTween(
            { value ->
                y = baseY + slideDistance * value
            },
            { 0f },
            { 1f },
            0.2f,
            Easing.easeInFunction
        ).apply {
            // On completion the current tab is recorded as hidden, so later tab changes back to it
            // keep the slip down.
            onComplete {
                slideAnimation = null
                isShown = false
                visibilityByTab[AppNavigationManager.instance.currentTab] = false
            }
        }

        // Set last, so it also blocks touch handling and makes setY offset baseY by slideDistance
        // once the tween is gone.
        isHiding = true
    }

    fun onLayerHidden() {
    }

    /**
     * An unfinished hide tween is started and released before the show begins; isShown stays false
     * until the show tween completes, so a second call during the slide builds a new tween.
     */
    override fun show() {

        if (isShown.not()) {
            slideAnimation?.takeUnless(Tween::isFinished)?.takeIf { isHiding }?.apply {
                start()
                slideAnimation = null
                isHiding = false
            }
        }

        if(isShown) return
        isHiding = false

        GlobalState.logger().log("Showing jalvedor", LogLevel.INFO, entryType = EntryType.BET_SLIP_ENTRY)

        slideAnimation?.start()
        // Runs from baseY plus slideDistance back to baseY over 0.2 s, the reverse of the hide
        // tween, with the same slideDistance.
        slideAnimation = createTween(
            { value ->
                y = baseY + slideDistance * value
            },
            { 1f },
            { 0f },
            0.2f,
            Easing.easeInFunction
        ).apply {
            // On completion the current tab is recorded as visible.
            onComplete {
                slideAnimation = null
                isHiding = false
                isShown = true
                visibilityByTab[AppNavigationManager.instance.currentTab] = true
            }
        }
    }

    fun onLayerShown() {
    }

    override fun onPopUpShown() {

    }

    override fun onPopUpHidden() {
    }

    /**
     * Offset applied by the slide tweens, taken from visibleHeight when hide is called.
     */
    private var slideDistance = 0f
    private var baseY = 0f

    override fun onBackPressed(): Boolean {
        // When expanded, the web view is asked to minimise. The collapse then arrives as a
        // JalvedorState message, which unregisters this delegate.
        if(!isExpanded) return false

        webView.evaluateJavaScript("${NativeCallbacks.nameOf(NativeAppCallback.JalvedorWebView_JalvedorMinimise)}()")
        return true
    }

    /**
     * After 0.5 s, shows the slip unless the target tab was last recorded hidden or is CASINO; for
     * example, SEARCH after a completed hide there stays hidden.
     */
    override fun onContentChanged(to: NavigationTab) {
        after(0.5f){
            if (visibilityByTab[to] != false && to != NavigationTab.CASINO) {
                show()
            } else {
                hide()
            }
        }
    }


    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // Keeps the web view's height equal to this view's height after children change.
        webView.setHeight(height)
    }

    override fun onFinishLoad() {

    }

    /**
     * The replay reads addedBets and builderBets when each clear call completes, so it sends the
     * lists as they are at that moment.
     */
    override fun attachWebView(webView: BridgedWebView) {
        attachedWebView = webView

        val removeAll = NativeCallbacks.nameOf(NativeAppCallback.JalvedorRemoveAll)
        val removeAllBuilder = NativeCallbacks.nameOf(NativeAppCallback.JalvedorBetBuilderClearTray)
        val addBuilder = NativeCallbacks.nameOf(NativeAppCallback.JalvedorBetBuilderBetAdded)
        val add = NativeCallbacks.nameOf(NativeAppCallback.JalvedorBetAdded)

        // Replay the current bets into the newly attached web view once it has been cleared
        webView.evaluateJavaScript("$removeAll()") { _, _ ->
            addedBets.forEach { bet ->
                webView.evaluateJavaScript("$add(\"${bet.replace("\"", "\\\"")}\")")
            }
        }

        webView.evaluateJavaScript("$removeAllBuilder()") { _, _ ->
            builderBets.forEach { bet ->
                webView.evaluateJavaScript("$addBuilder(\"${bet.replace("\"", "\\\"")}\")")
            }
        }
    }

    /**
     * Sends the state to the page and stores it as a string preference.
     */
    override fun setAcceptOddsChange(state: SwitchState) {
        webView.invokeJsMethod(NativeAppCallback.JalvedorAcceptOddsChange, state.value)
        UserPreferences.setStringPref(PreferenceKey.ACCEPT_ODDS_CHANGE, state.value)
    }

    /**
     * Handles messages addressed to the slip by name; bet messages are passed to this view's own
     * page with double quotes escaped, while show and hide drive the slide tweens.
     */
    override fun showMessage(type: String, message: String) {
        if(type == JsMessageType.PageRenderEnd.getMessageName()) {
            (NativeCallbacks.nameOf(NativeAppCallback.SetCCRMOfferStatus) + "(" + GlobalState.user().ccrmOfferStatus + ")").apply {
                webView.evaluateJavaScript(this)
            }
        } else if (type == JsMessageType.JalvedorAddBet.getMessageName()) {
            webView.evaluateJavaScript("${NativeCallbacks.nameOf(NativeAppCallback.JalvedorWebView_JalvedorBetAdded)}(\"${message.replace("\"", "\\\"")}\")")
        } else if (type == JsMessageType.JalvedorRemoveBet.getMessageName()) {
            webView.evaluateJavaScript("${NativeCallbacks.nameOf(NativeAppCallback.JalvedorWebView_JalvedorBetRemoved)}(\"${message.replace("\"", "\\\"")}\")")
        } else if (type == JsMessageType.JalvedorRemoveAllBets.getMessageName()) {
            webView.evaluateJavaScript("${NativeCallbacks.nameOf(NativeAppCallback.JalvedorWebView_JalvedorRemoveAllBets)}(\"${message.replace("\"", "\\\"")}\")")
        } else if (type == JsMessageType.JalvedorShow.getMessageName()) {
            show()
        } else if (type == JsMessageType.JalvedorHide.getMessageName()) {
            hide()
        } else if (type == JsMessageType.JalvedorBetBuilderBetAdded.getMessageName()) {
            webView.evaluateJavaScript("${NativeCallbacks.nameOf(NativeAppCallback.JalvedorWebView_JalvedorBetBuilderBetAdded)}(\"${message.replace("\"", "\\\"")}\")")
        } else if (type == JsMessageType.JalvedorBetBuilderBetRemoved.getMessageName()) {
            webView.evaluateJavaScript("${NativeCallbacks.nameOf(NativeAppCallback.JalvedorWebView_JalvedorBetBuilderBetRemoved)}(\"${message.replace("\"", "\\\"")}\")")
        } else if (type == JsMessageType.JalvedorBetBuilderClearTray.getMessageName()) {
            webView.evaluateJavaScript("${NativeCallbacks.nameOf(NativeAppCallback.JalvedorWebView_JalvedorBetBuilderClearTray)}(\"${message.replace("\"", "\\\"")}\")")
        }
    }

    /**
     * The callback waits for a properties message that leaves the bet count at 0, and then runs
     * 0.2 s later.
     */
    override fun clearOpenBets(callback: (() -> Unit)?) {
        jalvedorClearedCallback = callback
        webView.evaluateJavaScript("${NativeCallbacks.nameOf(NativeAppCallback.JalvedorWebView_JalvedorRemoveAllBets)}()")
    }

    private fun handleShareBetReceipt(payload: String) {
        val betShareItems = JsonUtil.fromStringWithType<List<BetShareTheme>>(payload, object : TypeToken<List<BetShareTheme>>() {}.type)

        // The snapshot uses the slip geometry from the last JalvedorSlipPosition message.
        captureWebView { bitmap ->
            BetShareManager.container = this
            BetShareManager.shareBet(bitmap, betShareItems) { }
        }

        // Tracked right away, without waiting for the snapshot or the share to finish.
        ActionEvents.track(ShareType.BetShare, "{\"${ShareType.BetShareType.code}\": \"BetReceipt\"}")
    }

}
