/*
 * WebChromeClient that shows a page's fullscreen custom view over the activity's decor view.
 * onShowCustomView hides the system bars, saves the system UI flags and orientation, and adds the
 * view. onHideCustomView removes the view, restores those saved values and notifies the WebView's
 * callback, so it relies on a prior show. It also passes page titles to the delegate and answers
 * camera permission requests through MainActivity.requestPermission. File chooser requests open an
 * image-only photo picker, and the WebView's callback is kept in the companion.
 */
package com.calbeza.cardstack

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.activity.result.PickVisualMediaRequest
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.calbeza.sportsbook.MainActivity
import com.calbeza.sportsbook.PermissionType
import androidx.activity.result.contract.ActivityResultContracts

class FullscreenChromeClient(val context: Context, var delegate: CardTitleHost) : WebChromeClient() {

    /**
     * A non-null value marks fullscreen as active; onShowCustomView reads it to hide rather than
     * stack views.
     */
    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null
    /**
     * Captured at the end of onShowCustomView and written back by onHideCustomView.
     */
    private var savedOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    /**
     * Flags captured on show and restored on hide; 4 is also the fallback when no decor view is
     * available.
     */
    private var savedVisibility: Int = 4

    companion object  {
        /**
         * Being in the companion, it is shared by all instances, and each onShowFileChooser call
         * replaces it.
         */
        var fileUploadCallback: ValueCallback<Array<Uri>>? = null

        /**
         * Only the first code is read, and a grant covers every resource in the request; with an
         * empty array, or any other first code, the request is neither granted nor denied here.
         */
        private fun handlePermissionResult (request: PermissionRequest, results: IntArray) {
            if (results.isNotEmpty()) {
                when (results[0]) {
                    PackageManager.PERMISSION_GRANTED -> request.grant(request.resources)
                    PackageManager.PERMISSION_DENIED -> request.deny()
                }
            }
        }
    }

    override fun onHideCustomView() {
        // Without an Activity context nothing is removed or restored.
        val activity = context as? Activity ?: return
        val window = activity.window ?: return
        (window.decorView as FrameLayout).removeView(customView)
        customView = null
        // Brings back the bars that onShowCustomView hid.
        WindowCompat.getInsetsController(window, window.decorView).show(WindowInsetsCompat.Type.systemBars())

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = savedVisibility
        } else {
            @Suppress("DEPRECATION") run {
                @Suppress("DEPRECATION")
                activity.window?.decorView?.systemUiVisibility = savedVisibility
            }
        }

        // Returns to the orientation saved during show.
        activity.requestedOrientation = savedOrientation

        // Notifies the WebView once, then clears the callback so a repeated hide does not notify
        // again.
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        // Devices without any camera deny every request; otherwise only requests that include
        // video capture reach the permission prompt.
        if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            if (request != null && request.resources?.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE) == true) MainActivity.requestPermission(context, PermissionType.CAMERA) {
                handlePermissionResult(request, it)
            } else request?.deny()
        } else request?.deny()
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        // Null titles are dropped; others go straight to the delegate.
        title?.let { delegate.setTitle(it) }
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        val activity = context as? Activity ?: return
        // A show while a view is already up only ends fullscreen; the new view and callback are
        // not kept.
        if (customView != null) {
            onHideCustomView()
            return
        }

        customView = view
        customViewCallback = callback
        val window = activity.window ?: return
        val decorView = window.decorView
        val compat = WindowCompat.getInsetsController(window, decorView)
        // Bars stay hidden but can be revealed briefly with a swipe.
        compat.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        compat.hide(WindowInsetsCompat.Type.systemBars())

        // On R and later the flags are saved before the view is added, and the decor stops fitting
        // system windows so the view draws under the bars. Earlier versions save
        // windowSystemUiVisibility and set the legacy immersive fullscreen flags instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            @Suppress("DEPRECATION")
            savedVisibility = activity.window?.decorView?.systemUiVisibility ?: 4
            (window.decorView as FrameLayout).addView(customView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ))
            activity.window?.let { window_ ->
                WindowCompat.setDecorFitsSystemWindows(window_, false)
            }
        } else {
            @Suppress("DEPRECATION") run {
                @Suppress("DEPRECATION")
                savedVisibility = activity.window?.decorView?.windowSystemUiVisibility ?: 4
                (activity.window?.decorView as FrameLayout).addView(customView, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                ))
                @Suppress("DEPRECATION")
                activity.window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE)
            }
        }

        // Nothing in this method changes the orientation, so the value saved here is the one in
        // effect before fullscreen.
        savedOrientation = activity.requestedOrientation
    }

    /**
     * Returning true tells the WebView this client handles the chooser and will deliver a result
     * through the stored callback. It returns true even when no launcher exists, and
     * fileChooserParams is ignored because the picker is limited to images.
     */
    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
        fileUploadCallback = filePathCallback

        MainActivity.pickMediaLauncher?.let { launcher ->
            launcher.launch(
                PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
                    .build()
            )
        }

        return true
    }
}
