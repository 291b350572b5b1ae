package com.calbeza.editbetsmodule

import com.calbeza.activitylimitmodule.ActivityLimitManager
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.LayoutType
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.gen6.ui.RoundedOutlineProvider
import com.calbeza.gen6.util.CountdownTimer
import com.calbeza.gen6.util.JsonUtil
import timing.ResultData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.LogLevel
import java.io.ByteArrayInputStream
import java.io.InputStreamReader
import android.graphics.Bitmap

/**
 * In-memory data module for the edit-my-bets feature.
 *
 * The webview reports the bounds of its bet slip. A screenshot of the webview, clipped
 * to those bounds, is attached as an overlay to the main module.
 *
 * When the source changes, the overlay is removed after a 0.5s countdown. The escaped
 * edit bet state can be restored on the webview.
 */
class EditBetsModule : com.calbeza.gen6.data.EditBetsModule {

    /** The decoded bet slip overlay bounds, or null if not yet received. */
    private var payload: EditBetsPayload? = null

    /** The escaped webview state string, ready for interpolation into evaluateScript. */
    private var escapedState: String? = null

    /** Retained reference to the overlay. */
    private var overlay: ComponentView? = null

    /** 0.5s countdown timer that removes the overlay. */
    private var timer: CountdownTimer? = null

    /** While set, the overlay is not scheduled for removal; cleared by a non-skeleton source. */
    private var skeletonPending = false

    /** The view the overlay is attached to. */
    private var mainModule: ComponentView? = null

    /**
     * While suspended, the overlay is not scheduled for removal.
     */
    var isSuspended: Boolean = false
        set(value) {
            // Setting the same value again does nothing, so a repeated true does not set
            // skeletonPending again.
            if (field == value) return
            field = value
            if (value) {
                // Suspending also marks a skeleton as pending
                skeletonPending = value
            }
        }

    /** Shown means suspended: the overlay stays while the edit-bets view is visible. */
    override fun setVisible(visible: Boolean) { isSuspended = visible }

    override fun isVisible(): Boolean = isSuspended

    /**
     * Stores the state escaped for use inside a single-quoted JavaScript string.
     */
    override fun onStateChanged(state: String) {
        // Backslashes are escaped first. Otherwise the backslashes added before quotes would be
        // doubled. For example, a'b becomes a\'b and stays that way.
        escapedState = state
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
    }

    override fun attachMainModule(mainModule: ComponentView) {
        this.mainModule = mainModule
    }

    override fun setSource(source: LayoutType) {
        // A non-skeleton source clears the pending skeleton; a skeleton source ends suspension.
        // The overlay is removed once neither is set.
        if (source != LayoutType.Skeleton) {
            skeletonPending = false
        } else {
            // A skeleton source ends suspension but leaves skeletonPending as it is. Removal then
            // waits until a non-skeleton source arrives.
            this.isSuspended = false
        }
        if (!isSuspended && !skeletonPending) {
            // The overlay is removed 0.5 seconds after both flags are clear.
            val countdown = CountdownTimer(0.5f, false)
            timer = countdown
            countdown.onFinished = ::removeOverlay
            countdown.start()
        }
    }

    override fun onPositionData(positionData: ByteArray) {
        // If decoding fails, the error is logged and the earlier bounds are dropped, so no overlay
        // can attach until a valid update arrives.
        payload = try {
            InputStreamReader(ByteArrayInputStream(positionData)).use {
                JsonUtil.fromReader(it, EditBetsPayload::class.java)
            }
        } catch (e: Exception) {
            GlobalState.logger().log("Failed to decode JalveDorPayload", LogLevel.ERROR, mapOf(Pair("Error", e.message ?: "")))
            null
        }

        // Treat an all-zero payload as no payload
        val p = payload ?: return
        // Bounds that are all zero count as absent, so attachOverlay skips them.
        if (p.x == 0f && p.width == 0f && p.height == 0f) {
            payload = null
        }
    }

    /**
     * Any pending removal is cancelled before the guards run, even when a guard then returns.
     */
    override fun onWebViewNavigated(fromWebView: ComponentView) {
        // Stop existing timer
        timer?.stop()
        // Attach new overlay
        if (overlay != null) return
        if (fromWebView.superview == null) return
        if (payload == null) return
        if (escapedState == "") return

        // Throws if the view is not a BridgedWebView.
        val webView = fromWebView as BridgedWebView
        val p = payload ?: return

        ActivityLimitManager.getInstance().enableTimer()

        // Snapshot the webview
        var bitmap: Bitmap? = null
        webView.captureSnapshot(null) { bitmap = it }

        val screenshot = BitmapImageView.fromBitmap(bitmap ?: return, webView.context)
        val slip = ComponentView(webView.context)
        overlay = slip

        // Clip to expose only the bet slip area
        val outline = RoundedOutlineProvider()
        screenshot.outlineProvider = outline
        screenshot.clipToOutline = true
        // The clip sits at the bottom of the webview. For example, with a viewHeight of 800 and a
        // payload height of 300, the clip top is 500.
        outline.top = webView.height - p.height
        outline.width = p.width
        outline.height = p.height

        val origin = webView.globalRect
        // The overlay matches the webview's window origin and size, so the clipped screenshot
        // lines up over the slip.
        slip.x = ComponentView.divideByDensity(origin.left.toFloat())
        slip.y = ComponentView.divideByDensity(origin.top.toFloat())
        slip.width = webView.width
        slip.height = webView.height
        slip.userInteractionEnabled = false
        slip.addChild(screenshot)

        mainModule?.addChild(slip)
    }

   private fun removeOverlay(result: ResultData) {
        // Detach the overlay on the main thread
                CoroutineScope(Dispatchers.Main).launch {
                    overlay?.onLayoutPass()
                    overlay = null
                }
    }

    override fun attachWebView(webView: BridgedWebView) {
        val state = escapedState ?: return
        val callback = NativeCallbacks.nameOf(NativeAppCallback.RestoreEditBetState)
        // The state goes inside single quotes and relies on the escaping done in setEscapedState.
        webView.evaluateJavaScript("$callback('$state')")
    }

    private var progressListener: (() -> Unit)? = null
    private var progress: Float = 0.0f
    override fun getScale(): Float {
        return progress
    }
    override fun setZoom(progress: Float) {
        // An unchanged value does not notify the listener.
        if (this.progress == progress) return
        this.progress = progress
        progressListener?.invoke()
    }
}
