/*
 * Wraps an Android WebView in a ComponentView, loads pages by full URL or by hash on a localhost
 * port, and passes JavaScript messages and page events to registered WebBridgeListener delegates.
 * Scripts sent through evaluateJavaScript are held in a queue while the view is suspended or
 * uninitialised, and onLayoutChildren flushes them after a suspend change. Reloads are tracked
 * through reloadUrl so that onPageStarted and onPageFinished can reset state and run queued reload
 * callbacks. onFirstAttach must run before a reload has any effect, because it creates the web
 * view client, installs the message bridges and loads any URL or hash requested earlier.
 */
package com.calbeza.gen6.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebSettings
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.net.UserAgent
import com.calbeza.gen6.reporting.AppEventLogger
import com.calbeza.gen6.validation.InvalidationQueue
import com.calbeza.gen6.validation.ValidationManager
import app.cardconfig.LifecycleListener
import delegation.Delegable
import delegation.DelegateList
import logging.EntryType
import logging.LogLevel
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import kotlin.math.roundToInt

/**
 * Acts as the WebViewDelegate for its own DelegatingWebViewClient and keeps a DelegateList of
 * WebBridgeListeners that receive page and message events.
 */
open class BridgedWebView(context: Context) : ComponentView(context), WebViewDelegate, Delegable<WebBridgeListener> by DelegateList(), LifecycleListener {

    // region Static properties

    companion object {
        const val ZERO_VALUE = 0
    }

    // endregion

    // region Local properties

    open var webviewClient: DelegatingWebViewClient? = null

    var webview: ScrollableWebView = ScrollableWebView(context)

    /**
     * Set by loadUrl and loadHash before the page loads, then set again by onPageFinished from the
     * URL the page reports.
     */
    var currentURL = ""
        internal set
    var previousURL = ""
        private set
    /**
     * Pending hash and URL requested before attach; onFirstAttach loads one of them and then
     * clears it.
     */
    private var _shouldNavHash = ""
    private var _shouldNavUrl = ""
    private var _shouldClearHistory = false
    private var _customUserAgent = UserAgent.agent
    private var _onScrollHandler: (() -> Unit)? = null

    /**
     * The view starts suspended, so scripts are queued until the suspended setter turns this off
     * and the next child layout flushes the queue.
     */
    private var _suspended = true
    private var needsResume = false
    private var _initialised = false
    private var reloading = false
    private var newReloadLogic = false

    /**
     * Holds scripts and their completions that were deferred while suspended or uninitialised, in
     * call order.
     */
    private val messageQueue by lazy { mutableListOf<MessageQueueItem>()}

    /**
     * Keyed by the text before the first '(' of a nativeAppCallBacks script, e.g.
     * 'nativeAppCallBacks.foo(1)' uses the key 'nativeAppCallBacks.foo'; each list holds retries
     * of deferred calls.
     */
    val sportsMethodsAvailable: MutableMap<String, ArrayList<() -> Unit>> by lazy { mutableMapOf<String, ArrayList<() -> Unit>>() }

    /**
     * Holds reloads that were deferred because the client was still loading; they run when a page
     * finishes whose URL matches reloadUrl.
     */
    private val loadFinishedQueue by lazy { InvalidationQueue() }

    private val reloadQueue by lazy { InvalidationQueue() }

    /**
     * URL captured when a reload starts; onPageStarted and onPageFinished compare the incoming URL
     * to it to tell a reload apart from other navigation.
     */
    private var reloadUrl = ""

    private val renderEndQueue by lazy { InvalidationQueue() }

    val messageHandlers by lazy { JsMessageBridge() }

    /**
     * Message names that have a handler installed through registerMessageHandler, used by
     * onFirstAttach to skip the default bridge for those names.
     */
    private val installedKeys by lazy { mutableMapOf<String, Boolean>() }

    private val reservedKeys: List<String> = emptyList()

    // endregion

    // region Properties

    override fun setUserInteractionEnabled(value: Boolean) {
        webview.allowTapping = value
        super.setUserInteractionEnabled(value)
    }

    var allowScrolling: Boolean = true
        set(value) {

            field = value
            webview.allowScrolling = value
        }

    open var customUserAgent: String
        get() {
            return _customUserAgent
        }
        set(value) {
            _customUserAgent = value
        }

    override var height: Float
        get() {
            return super.height
        }
        set(value) {
            // Rounds up to a whole unit, e.g. 10.2 becomes 11.0, so the web view is never laid out
            // shorter than the requested height.
            super.height = Math.ceil(value.toDouble()).toFloat()
        }

    var scrollIndicatorInsets: Float
        get() {
            // Returns the top padding in pixels, whereas the setter takes an unscaled value and
            // scales it first.
            return webview.paddingTop.toFloat()
        }
        set(value) {

            val scaledY = ComponentView.scaleValue(value).toInt()

            webview.setPadding(ZERO_VALUE, scaledY, ZERO_VALUE, ZERO_VALUE)
        }

    val canSwipe: Boolean
        get() {

            // True when no touch is in progress, or when the current touch has scrolled past the
            // edge of the content.
            var canSwipe = !webview.touchActive || (webview.touchActive && webview.hasOverScrolled)
            return canSwipe
        }

    var bypassTouches: Boolean
        get() = webview.bypassTouches
        set(value) {
            webview.bypassTouches = value
        }

    val title
        get() = webview.title

    val url: String
        get() {
            return webview.url ?: ""
        }

    var shouldNavUrl: String
        get() = _shouldNavUrl
        set(value) {
            _shouldNavUrl = value
        }

    var shouldNavHash: String
        get() = _shouldNavHash
        set(value) {
            _shouldNavHash = value
        }

    internal var shouldClearHistory: Boolean
        get() = _shouldClearHistory
        set(value) {
            _shouldClearHistory = value
        }

    val canNavigateBack: Boolean
        get() {
            return webview.canGoBack()
        }

    val canNavigateForward: Boolean
        get() {
            return webview.canGoForward()
        }

    val scrollOffset: Point2
        get() {
            // Converts pixel scroll positions to density-independent units.
            return Point2(ComponentView.divideByDensity(webview.scrollX.toFloat()), ComponentView.divideByDensity(webview.scrollY.toFloat()))
        }

    val scrollIsAtTop: Boolean
        get() {
            return webview.scrollY == 0
        }

    var suspended
        get() = _suspended
        set(value) {

            // Only a real change triggers work: setting needsResume makes the next
            // onLayoutChildren flush queued scripts and notify delegates.
            if (value != _suspended) {
                _suspended = value
                needsResume = true
                requestChildUpdate()
            }
        }

    var initialised: Boolean
        get() {
            return _initialised
        }
        set(value) {
            _initialised = value
        }

    var onScrollHandler: (() -> Unit)?
        get() = _onScrollHandler
        set(value) {
            // Kept on both the view and the inner web view because onFirstAttach copies the stored
            // value onto the web view again.
            webview.onScrollHandler = value
            _onScrollHandler = value
        }

    // endregion

    // region Web view actions & functions

    private fun scrollToAnimated(targetScrollY: Int) {

        // Tweens scrollY from its current value to the target over 0.5, rounding each step to
        // whole pixels.
        createTween({ value -> webview.scrollY = value.roundToInt() }, { webview.scrollY.toFloat() }, { targetScrollY.toFloat() }, 0.5f)
    }

    fun scroll(toY: Int? = null, animated: Boolean = true) {

        // When animated, a null target scrolls to the top; without animation, a null target keeps
        // the current offset.
        if (animated) {

            scrollToAnimated(toY ?: ZERO_VALUE)
        } else {

            val target = toY ?: webview.scrollY
            webview.scrollTo(ZERO_VALUE, target.toInt())
        }
    }

    fun scrollToOffset(toY: Float?) {

        // Scales the unscaled offset to pixels; a null argument leaves the scroll position as it
        // is.
        val target = if (toY != null) ComponentView.scaleValue(toY).toInt() else null

        webview.scrollTo(ZERO_VALUE, target ?: webview.scrollY)
    }

    final override fun scrollTo(x: Int, y: Int) {
        // Routes every scrollTo call through an animated vertical scroll; the x value is ignored.
        scroll(y)
    }

    fun registerMessageHandler(delegate: MessageHandler, name: JsMessageType) {

        // replace any handler already installed under this name
        if (installedKeys[name.getMessageName()] != null) {

            // Removes the earlier handler first so the bridge never holds two handlers under one
            // name.
            unregisterMessageHandler(name)
        }

        installedKeys[name.getMessageName()] = true

        // The handler is wrapped in a DelegatingMessageBridge that carries the message type and
        // this view along with the delegate.
        messageHandlers.registerHandler(name, DelegatingMessageBridge(name, this, delegate))
    }

    fun unregisterMessageHandler(name: JsMessageType) {

        // remove from our known list
        installedKeys.remove(name.getMessageName())

        // forward this on to the bridge
        messageHandlers.unregisterHandler(name)
    }

    fun markShouldClearHistory() {
        _shouldClearHistory = true
    }

    open fun destroy() {
        // Drops the listeners before destroying the web view, so no delegate callbacks arrive
        // during teardown.
        delegates.clear()
        webview.destroy()
    }

    private fun queryString(siteUrl: String): String {
        return ""
    }

    fun loadUrl(fullUrl: String) {

        var url = ""

        try {

            // Encoding, parsing and decoding return the same text, e.g. 'a b' becomes 'a+b' and
            // then 'a b' again; if any step throws, url stays empty and the error is logged.
            val encodedUrl = URLEncoder.encode(fullUrl, "UTF8")
            url = URI(encodedUrl).toString()
            url = URLDecoder.decode(url, "UTF8")

        } catch (exception: Exception) {

            GlobalState.logger.log("Invalid URL requested", LogLevel.ERROR, mapOf(Pair("Url", fullUrl)))
        }

        // Requesting the page already shown does not reload it; a PageRenderEnd message is posted
        // instead, so render-end callbacks and delegates still fire.
        if (url == currentURL) {

            ValidationManager.instance.postCallback {

                dispatchMessage(JsMessageType.PageRenderEnd, "", ByteArray(0))
            }

        } else {

            webview.loadUrl(url)
            currentURL = url
        }
    }

    fun loadHash(hash: String) {

        // With no port, nothing is loaded and only an error is logged.
        val maybePort = GlobalState.store.port
        if (maybePort != null) {

            val port = maybePort
            var encodedUrl = ""
            try {
                // form a url that is <base URL>/#hash
                val encodedHash = URLEncoder.encode(hash, "UTF8")
                val url = "http://localhost:$port/#$encodedHash"
                encodedUrl = URI(url).toString()
                encodedUrl = URLDecoder.decode(encodedUrl, "UTF8")
            } catch (exception: Exception) {

                val allFields = mapOf(
                    Pair("Error", exception.message ?: ""),
                    Pair("Url", GlobalState.getBaseUrl() + "#" + hash))

                GlobalState.logger.log("Invalid URL requested", LogLevel.ERROR, allFields)
            }

            if (encodedUrl == currentURL) {

                ValidationManager.instance.postCallback {

                    dispatchMessage(JsMessageType.PageRenderEnd, "", ByteArray(0))
                }

            } else {

                webview.loadUrl(encodedUrl)
                currentURL = encodedUrl
            }
        }
        else{

            GlobalState.logger.log("Port not determined at the point of launching web server", LogLevel.ERROR)
        }
    }

    fun reload(callback: (() -> Unit)? = null) {

        if (webviewClient == null) {
            return
        }

        GlobalState.logger.log("WebView reloaded", LogLevel.INFO, mapOf(Pair("Url", url)), entryType = EntryType.WEBVIEW_ENTRY)

        // Clearing _initialised makes evaluateJavaScript queue scripts until onPageStarted sees
        // reloadUrl and sets initialised again.
        needsResume = false
        _initialised = false
        reloading = true

        if (callback != null) {

            reloadQueue.enqueue(callback)
        }

        ValidationManager.instance.postCallback {

            val webViewClient = webviewClient

            // A reload is not started while the client reports a load in progress; it waits in
            // loadFinishedQueue until a matching page finishes.
            if (webViewClient != null && !webViewClient.isLoading) {

                reloadUrl = url
                reloadWebview()

            } else {

                loadFinishedQueue.enqueue { reloadWebview() }
            }
        }
    }

    private fun reloadWebview() {
        // newReloadLogic follows the NewWebviewReloadLogic config value, which onDataUpdate reads.
        if (newReloadLogic) {
            webview.loadUrl("javascript:window.location.reload(true)")
        } else {
            webview.reload()
        }
    }

    fun addRenderEndCallback(func: () -> Unit) {
        // The callbacks run when a PageRenderEnd message is dispatched, including the one loadUrl
        // and loadHash post when the URL is unchanged.
        renderEndQueue.enqueue(func)
    }

    /**
     * Evaluates the provided javascript, queuing it while the webview is suspended or not yet initialised.
     *
     * @param js       The javascript to evaluate.
     * @param complete Closure called with the JavaScript result, or with an error message if the evaluation throws.
     */
    fun evaluateJavaScript(js: String, complete: ((javascriptResult: String?, err: String?) -> Unit)? = null) {

        // A nativeAppCallBacks call is deferred when its method has no list yet or its list is not
        // empty; the retry added to the list calls this method again with the same script. Only a
        // list that exists but is empty lets the script through.
        if (js.contains("nativeAppCallBacks")) {

            val method = js.split("(")[ZERO_VALUE]

            val callbacks = sportsMethodsAvailable[method]

            if (callbacks == null || callbacks!!.size > ZERO_VALUE) {

                val callbackList: ArrayList<() -> Unit>

                if (callbacks == null) {

                    callbackList = ArrayList<() -> Unit>()

                } else {

                    callbackList = callbacks

                }

                callbackList.add {
                    evaluateJavaScript(js, complete)
                }

                sportsMethodsAvailable[method] = callbackList

                // Defer until the callback method has been made available
                return
            }
        }

        // Queued scripts are replayed by onLayoutChildren once the view is resumed and
        // initialised.
        if (_suspended || !_initialised) {

            messageQueue.add(MessageQueueItem(js, complete))

        } else {

            try {

                val callback = ValueCallback<String> { t ->

                    if (complete != null) {

                        complete.invoke(t, null)
                    }
                }

                // Only exceptions thrown synchronously by this call reach the catch; on success
                // the completion gets the result with a null error.
                webview.evaluateJavascript(js, callback)

            } catch (throwable: Exception) {

                val error = "Error evaluating JS -> " + throwable.message.toString()
                GlobalState.logger.log(error, LogLevel.WARN, entryType = EntryType.WEBVIEW_ENTRY)

                if (complete != null) {

                    complete.invoke(null, error)
                }
            }
        }
    }

    fun forceRepaint() {

        // Does nothing until a session config exists, and the nudge runs only when
        // AndroidJavascriptNudge is not '1'.
        if (GlobalState.session?.config == null) {

            return
        }

        if (GlobalState.session?.configValue(ConfigKey.AndroidJavascriptNudge) != "1") {

            // Hiding the body, reading offsetHeight and then restoring the display forces the
            // browser to lay out and repaint the page.
            evaluateJavaScript("document.body.style.display='inline'; document.body.offsetHeight; document.body.style.display='';", null)
        }
    }

    fun invokeJsMethod(method: NativeAppCallback, vararg params: Any): String {

        val hasParams = params.isNotEmpty()

        var formattedCall = method.callbackName + "("

        for (param in params) {

            // Strings are wrapped in double quotes as they are, and other values use their
            // toString, each followed by a comma.
            formattedCall += if (param is String) "\"$param\"," else "$param,"
        }

        if (hasParams) {

            // Removes the trailing comma, e.g. callbackName 'foo' with 'a' and 2 gives
            // 'foo("a",2);'; without params it gives 'foo();'.
            formattedCall = formattedCall.substring(ZERO_VALUE, formattedCall.length - 1)
        }

        formattedCall += ");"

        evaluateJavaScript(formattedCall)

        return formattedCall
    }

    fun captureSnapshot(rect: ScaledRect?, closure: ((Bitmap) -> Unit)?) {

        // Zero specs are unspecified measure specs, so measuredHeight is the full content height,
        // not just the visible height.
        webview.measure(ZERO_VALUE, ZERO_VALUE)

        if (webview.width > 0 && webview.height > 0) {

            var bitmap = Bitmap.createBitmap(webview.width, webview.measuredHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawBitmap(bitmap, 0.0f, bitmap.height.toFloat(), Paint())
            webview.draw(canvas)

            // crop to the requested area, clamped to the bitmap bounds
            if (rect != null) {

                // Clamps the crop to the bitmap, e.g. a 1080x3000 bitmap and a rect at (-10,100)
                // with size 500x3000 gives left 0, top 100, width 500 and height 2900.
                val left = Math.max(0, rect.pixelRect.left)
                val top = Math.max(0, rect.pixelRect.top)
                val cropWidth = Math.min(bitmap.width - left, rect.pixelRect.width())
                val cropHeight = Math.min(bitmap.height - top, rect.pixelRect.height())

                // An empty or fully out-of-range rect keeps the whole snapshot rather than
                // cropping.
                if (cropWidth > 0 && cropHeight > 0) {

                    bitmap = Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight)
                }
            }

            if (closure != null) {

                closure.invoke(bitmap)
            }
        }
    }

    // endregion

    // region Delegate implementation

    fun dispatchMessage(type: JsMessageType, message: String, data: ByteArray) {

        // Iterates over a copy so delegates can be added or removed while messages are being
        // delivered; each delegate gets both the text and the byte payload.
        for (delegate in delegates.toTypedArray()) {

            delegate.onMessage(type, message)
            delegate.onData(type, data)
        }

        when (type) {

            JsMessageType.NavigationAuthorisationFailed -> AppNavigationManager.instance.onExternalNavigationFailed(context, this, message)

            JsMessageType.PageRenderEnd -> renderEndQueue.invokeAll()

            JsMessageType.AppConsoleUpdateClassificationContext, JsMessageType.UpdateClassificationContext -> {

                // An empty message is reported as a null classification context.
                val message = if (message.isEmpty()) null else message

                AppNavigationManager.instance.reportClassification(context, message)
            }

            else -> {

            }
        }
    }

    // endregion

    // region Subclass implementation

    final override fun isUserInteractionEnabled(): Boolean {
        return webview.allowTapping
    }

    override fun setContentDescription(contentDescription: CharSequence?) {
        super.setContentDescription(contentDescription)
    }

    final override fun updateFrame() {
        super.updateFrame()

        // The frame size is stored unscaled and converted to pixels for the inner web view's
        // layout.
        webview.layout(ZERO_VALUE, ZERO_VALUE, ComponentView.scaleValue(widthInt.toFloat()).toInt(), ComponentView.scaleValue(heightInt.toFloat()).toInt())
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onFirstAttach() {

        val delegate = webviewClient
        // Reuses a client assigned before attach; otherwise a new one is created with this view as
        // its delegate.
        val webViewUser = delegate ?: DelegatingWebViewClient(this)

        webviewClient = webViewUser

        webview.onScrollHandler = onScrollHandler

        webview.webViewClient = webViewUser
        webview.settings.javaScriptEnabled = true
        webview.settings.allowFileAccess = true

        webview.settings.builtInZoomControls = false
        webview.settings.setSupportZoom(false)

        webview.settings.domStorageEnabled = true
        webview.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webview.settings.mediaPlaybackRequiresUserGesture = false

        webview.settings.javaScriptCanOpenWindowsAutomatically = true

        //UA
        webview.settings.userAgentString = customUserAgent

        webview.settings.textZoom = 100

        //Accept third-party cookies
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptThirdPartyCookies(webview, true)

        webview.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        webview.setBackgroundColor(Color.TRANSPARENT)

        // a handler registered before the first attach (registerMessageHandler) stays installed
        for (eachEndPoint in JsMessageType.values().filter { installedKeys[it.getMessageName()] == null }) {

            val messageHandler = WebViewMessageBridge(eachEndPoint, this)

            messageHandlers.registerHandler(eachEndPoint, messageHandler)
        }

        // Exposes the bridge object to page JavaScript under the name androidMessageHandlers.
        webview.addJavascriptInterface(messageHandlers, "androidMessageHandlers")

        addView(webview, -1)

        //Register the webview with the event logger
        AppEventLogger.instance.addWebInterface(webview)

        //check to see if we've requested to navigate to any urls yet
        if (shouldNavUrl.length > ZERO_VALUE) {

            loadUrl(shouldNavUrl)
            shouldNavUrl = ""

        }
        else if (shouldNavHash.length > ZERO_VALUE) {

            loadHash(shouldNavHash)
            shouldNavHash = ""
        }

        // mark our view should be laid out and redrawn
        requestChildUpdate()
        markFrameInvalidated()

        // Set after the pending load has started, so scripts sent before this point stay queued.
        _initialised = true

        for (eachDelegate in delegates) {

            eachDelegate.onPageReload()
        }

        webview.overScrollMode = View.OVER_SCROLL_NEVER

        // Subscribes to config updates so onDataUpdate can switch the reload method.
        GlobalState.session?.addListener(ConfigKey.NewWebviewReloadLogic, this)
    }

    final override fun onLayoutChildren() {

        //Should suspend?
        if (needsResume) {

            needsResume = false

            // Replays the queue only when resumed and initialised; with those flags set, each
            // evaluateJavaScript call runs directly rather than adding to the list being iterated.
            if (!_suspended && _initialised) {

                for ((name, callback) in messageQueue) {

                    evaluateJavaScript(name, callback)
                }


                messageQueue.clear()
            }

            for (eachDelegate in delegates) {

                eachDelegate.onSuspendChanged(_suspended)
            }
        }
    }

    final override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, backgroundColor)
    }

    // endregion

    // region WebViewDelegate

    override fun shouldOverrideUrl(urlString: String, isMainFrame: Boolean): Boolean {

        // Subframe navigations always load in the web view itself.
        if (!isMainFrame) {

            return false
        }

        //Special case to ensure that we don't open pdfs in WebViews
        else if (urlString.endsWith(".pdf", true)) {

            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(urlString)))
            return true

        }

        //Hand mailto links to an external app
        else if (urlString.startsWith("mailto:")) {

            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(urlString)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
            return true
        }

        //Intercept tel protocol
        else if (urlString.startsWith("tel:")) {

            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse(urlString)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
            return true
        }

        val priorityEnumerator = delegates.size - 1

        // The last-added delegate is asked first, and the first to claim the URL stops the search
        // and blocks the load.
        for (delegateIndex in priorityEnumerator downTo ZERO_VALUE) {

            val eachDelegate = delegates[delegateIndex]

            if (eachDelegate.shouldHandleUrl(urlString)) {

                return true
            }
        }

        return false
    }

    final override fun onPageStarted(url: String) {

        // the page being reloaded has started, drop anything queued for the old page
        if (url == reloadUrl) {

            messageQueue.clear()
            sportsMethodsAvailable.clear()

            initialised = true
        }

        for (eachDelegate in delegates) {

            eachDelegate.onPageLoadStarted()
        }
    }

    final override fun onPageFinished(url: String) {

        // Iterates over a copy so delegates may change the list from inside their callbacks.
        val delegates = ArrayList(this.delegates)

        if (url == reloadUrl) {
            // Reload completions run before the reloads that were deferred in loadFinishedQueue,
            // and both run before onReloadComplete.
            reloadQueue.invokeAll()
            loadFinishedQueue.invokeAll()

            delegates.forEach { delegate ->
                delegate.onReloadComplete()
            }
        }

        webview.evaluateJavascript("document.body.style.touchAction='initial';", null)

        delegates.forEach { delegate ->
            delegate.onFinishLoad()
        }

        // The page's old URL is compared with the finished URL, e.g. moving from A to B calls
        // onWebViewUrlChanged(B, A) when initialised.
        previousURL = currentURL
        val existingPreviousUrl = previousURL

        currentURL = url

        if (currentURL != existingPreviousUrl && initialised) {

            delegates.forEach { delegate ->
                delegate.onWebViewUrlChanged(url, previousURL)
            }
        }
    }

    final override fun onPageError() {

        // Iterates over a copy so delegates can change the list while handling the error.
        for (eachDelegate in delegates.toList()) {

            eachDelegate.onPageLoadError()
        }
    }

    // endregion

    // region LifecycleListener

    final override fun onDataUpdate(stem: TopicStem, updateData: AttributeBlock) {

        // A missing config value leaves newReloadLogic unchanged; any value other than '1' turns
        // it off.
        GlobalState.session?.configValue(ConfigKey.NewWebviewReloadLogic)?.let {
            newReloadLogic = it == "1"
        }
    }

    // endregion

    data class MessageQueueItem(val name: String, val callback: ((javascriptResults: String?, err: String?) -> Unit)?)
}
