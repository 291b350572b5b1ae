/*
 * A form field view that shows the members open-account web page in a bridged WebView and passes
 * data between that page and OpenAccountView2. On first attach it subscribes to viewport metrics,
 * adds its container and calls setupWebview, which builds the page URL from the base URL and the
 * stem's endpoint and routes Members messages to OpenAccountWebBridge. sendMembersData,
 * handleWebJoinResult and dismissForm hand page results back to OpenAccountView2, while onData
 * starts ThreatMetrix profiling. currentUrl is set during setup and reused by reloads and log
 * entries. The WebView is destroyed on stem detach, or on removal when there is no superview.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.cardstack.ThreatMatrixPayload
import com.calbeza.formlib.FormFieldView
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.JsonUtil
import com.lexisnexisrisk.threatmetrix.TMXConfig
import com.lexisnexisrisk.threatmetrix.TMXEndNotifier
import com.lexisnexisrisk.threatmetrix.TMXProfiling
import com.lexisnexisrisk.threatmetrix.TMXProfilingHandle
import com.lexisnexisrisk.threatmetrix.TMXProfilingOptions
import com.lexisnexisrisk.threatmetrix.TMXStatusCode
import java.nio.charset.StandardCharsets
import logging.EntryType
import logging.LogLevel
import org.json.JSONObject
import app.theme.ThemePresets

class OpenAccountWebView(context: Context) : FormFieldView(context), WebBridgeListener {
    private val webView = BridgedWebView(context)
    private val container = LayoutView(context)
    /**
     * Stays empty until setupWebview builds it, so reloadUrl or a log entry before setup uses the
     * empty string.
     */
    private var currentUrl = ""

    private fun setupWebview(stem: TopicStem) {
        webView.suspended = false
        webView.setBackgroundColor(ThemePresets.PresetBrown1.argb)
        webView.addDelegate(this)
        webView.percentWidth = ScreenMetrics.fullPercentWidth()
        // The page sees the WebView's default user agent with " Gen6 app" appended.
        webView.customUserAgent = webView.webview.settings.userAgentString + " Gen6 app"
        container.addChild(webView)

        val membersWebviewLink = stem.stemData.getString(ComponentRegistry.endpointKey())

        // With no endpoint in the stem data, the error is logged, submitForm runs if it is set,
        // and nothing is loaded or registered, so currentUrl stays empty.
        if (membersWebviewLink == null) {
            GlobalState.AppLogger.logger().log(
                "Native Open Account Webview has no endpoint stem data", LogLevel.ERROR,
                mapOf("Stem data" to stem.stemData.toString())
            )
            submitForm?.invoke()
            return
        }

        val memmbersHost = GlobalState.getBaseUrl().replace(
            "www", "members", false
        )

        currentUrl = memmbersHost + membersWebviewLink

        webView.loadUrl(currentUrl)
        // From here on, page messages of type Members are handled by an OpenAccountWebBridge bound
        // to this view.
        webView.registerMessageHandler(OpenAccountWebBridge(this), JsMessageType.Members)
    }

    private fun reloadUrl() {
        webView.loadUrl(currentUrl)
    }

    /**
     * Reloads the current URL first, then asks OpenAccountView2 to close with the arguments false
     * and true. Nothing closes if no instance exists.
     */
    fun dismissForm() {
        reloadUrl()
        OpenAccountView2.instance?.closeOpenAccount(false, true)
    }

    /**
     * A non-null pstk becomes the session token. A missing one is only logged with the page URL,
     * and the result is still forwarded: first the route id, then handleFormResult with this
     * view's stem.
     */
    fun handleWebJoinResult(nativeRouteId: String, pstk: String?) {
        if (pstk != null) {
            CookieStoreManager.getInstance().setSessionToken(pstk)
        } else {
            GlobalState.AppLogger.logger().log(
                "No PSTK sent from the webview join handler for prove prefil",
                LogLevel.ERROR,
                mapOf("WebView url" to currentUrl)
            )
        }
        OpenAccountView2.instance?.setDataFromMembersWebview(nativeRouteId)
        OpenAccountView2.instance?.handleFormResult(stem,null, null)
    }

    fun sendMembersData(callback: String, fieldIds: String) {
        val openAccountView = OpenAccountView2.instance

        if (openAccountView != null) {
            // fieldIds is passed through unchanged, and the returned values are serialized as one
            // JSON object.
            val fieldValues = openAccountView.collectFieldValues(fieldIds)
            var encodedResult = ""
            try {
                // If serialization throws, encodedResult stays empty, so the page callback still
                // runs but receives an empty data string.
                val formData = JSONObject(fieldValues).toString()
                encodedResult = formData.toByteArray(StandardCharsets.UTF_8).toString(StandardCharsets.UTF_8)
            } catch (e: Exception) {
                GlobalState.AppLogger.logger().log(
                    "MEMBERS_OPEN_ACOUNT_GET_DATA, error with json data",
                    LogLevel.ERROR,
                    mapOf("Form data" to "")
                )
            }

            // Escaped so the JSON stays intact inside the single-quoted script string
            val scriptData = encodedResult.replace("\\", "\\\\").replace("'", "\\'")

            // The callback name is inserted raw as a function expression. For example, a field
            // value it's produces callback({ message: "MEMBERS_OPEN_ACOUNT_DATA", data:
            // '{"k":"it\'s"}'}).
            webView.evaluateJavaScript(
                callback + "({ message: \"MEMBERS_OPEN_ACOUNT_DATA\", data: '" + scriptData + "'})"
            )
        } else {
            GlobalState.AppLogger.logger().log(
                "MEMBERS_OPEN_ACOUNT_GET_DATA, error with retriving form data",
                LogLevel.ERROR,
                mapOf("Data" to "")
            )
        }
    }

    /**
     * Only ThreatMatrixInitiateProfiling messages are acted on. An empty payload, or one that
     * fails to decode into ThreatMatrixPayload, ends without profiling.
     */
    override fun onData(type: JsMessageType, data: ByteArray) {
        when(type) {
            JsMessageType.ThreatMatrixInitiateProfiling -> {
                val dataAsString = data.toString(Charsets.UTF_8)
                if (dataAsString.isNotEmpty()) {
                    val matrixData: ThreatMatrixPayload? = try {
                        JsonUtil.fromString(dataAsString, ThreatMatrixPayload::class.java)
                    } catch (e: Exception) {
                        GlobalState.AppLogger.logger().log(
                            "Failed to decode ThreatMatrixPayload",
                            LogLevel.ERROR,
                            mapOf("Error" to (e.message ?: ""))
                        )
                        null
                    }

                    if (matrixData == null) return

                    // The org id and fingerprint server come from the page payload. Location
                    // services are turned off and this view's context is used.
                    val options = TMXConfig()
                        .setOrgId(matrixData.orgId)
                        .setFPServer(matrixData.endpoint)
                        .setRegisterForLocationServices(false)
                        .setContext(context)

                    val profiling = TMXProfilingOptions()
                        .setSessionID(matrixData.sessionId)

                    // The SDK is initialized and a profile is started on every request. The
                    // outcome arrives later through ThreatMatrixCompletionListener.
                    TMXProfiling.getInstance().init(options)
                    TMXProfiling.getInstance().profile(profiling, ThreatMatrixCompletionListener())
                }

            }
            else -> {}
        }
    }

    override fun onFirstAttach() {
        // Without a stem, no size observer, container or WebView is set up.
        val stem = stem ?: return
        UiState.UiStateApi.registerObserver(this) { onViewSized(it) }
        addChild(container)

        setupWebview(stem)
    }

    /** Positions this view at the given top inset and sizes it, the container and the WebView. */
    private fun onViewSized(size: ViewportMetrics) {
        // The container and WebView copy this view's width and height after they are set, so all
        // three stay the same size.
        layout = verticalStack(topMargin = size.insetTop)
        width = size.width
        height = size.height
        container.width = width
        container.height = height
        webView.width = width
        webView.height = height
    }

    override fun onStemDetached() {
        super.onStemDetached()

        // The WebView is released together with the stem.
        webView.destroy()
    }

    override fun onRemoved() {
        // Removal destroys the WebView only when this view no longer has a superview.
        if(superview == null) webView.destroy()
    }

    /**
     * The remaining bridge callbacks are deliberately no-ops.
     */
    override fun onWebPageReady() = Unit

    override fun onFinishLoad() = Unit

    override fun onPageReload() = Unit

    override fun onWebViewClose() = Unit

    override fun onSuspendChanged(suspended: Boolean) = Unit

    override fun onWebViewPause() = Unit

    /**
     * Any status other than TMX_OK, including a null result, is logged as an error. Missing status
     * and session fields become empty strings, and a success is logged at INFO as a general entry.
     */
    class ThreatMatrixCompletionListener: TMXEndNotifier {
        override fun complete(result: TMXProfilingHandle.Result?) {
            if(result?.status != TMXStatusCode.TMX_OK){
                GlobalState.AppLogger.logger().log(
                    "Error running threat matrix check", LogLevel.ERROR,
                    mapOf(
                        "Status code" to (result?.status?.name ?: ""),
                        "Session ID" to (result?.sessionID ?: ""),
                        "Version" to TMXProfiling.getInstance().version()
                    )
                )

            } else {
                GlobalState.AppLogger.logger().log(
                    "Threat Matrix Finished", LogLevel.INFO,
                    mapOf(
                        "Status code" to (result.status?.name ?: ""),
                        "Session ID" to (result.sessionID ?: ""),
                        "Version" to TMXProfiling.getInstance().version()
                    ),
                    entryType = EntryType.GENERAL_ENTRY
                )
            }
        }
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()

        // Each children update registers an observer again, applying the same sizing as
        // onViewSized.
        UiState.UiStateApi.registerObserver(this) { applyLayoutSizeAlt(it) }
    }

    /**
     * Positions this view at the given top inset and sizes it, the container and the WebView
     * to the given metrics.
     */
    private fun applyLayoutSizeAlt(it: ViewportMetrics) {
        layout = verticalStack(topMargin = it.insetTop)
        width = it.width
        height = it.height
        container.width = width
        container.height = height
        webView.width = width
        webView.height = height
    }
}
