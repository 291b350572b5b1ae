/*
 * Moves a popup component and the JalveDor view into a fullscreen popup layer and later puts them
 * back where they were. enterFullscreen saves each view's superview and child index and the
 * popup's size, then turns the navigation bar black, allows sensor rotation, hides the status bar
 * and tells delegates onPopUpHidden. It also registers a "fullscreen" UiState observer that posts
 * layoutComponents on every viewport change. restoreFullscreen undoes these steps and reinserts
 * both views at their saved indices. The fullscreen flag makes repeated enter or restore calls
 * return early, and restore depends on the state that enter saved.
 */
package app.popup

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import jalvedor.JalvedorView
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.Priority
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.validation.NestLeveler
import com.calbeza.sportsbook.MainActivity
import delegation.Delegable
import delegation.DelegateList

/**
 * Moves a WebView popup into fullscreen and back.
 *
 * While fullscreen the status bar is hidden, the screen may rotate and the JalveDor is
 * laid out on top of the popup. Leaving fullscreen locks portrait mode again and puts the
 * popup and the JalveDor back into their original superviews.
 */
class FullscreenChromeClient(override var nestLevel: Int = 99) : WebChromeClient(), Delegable<PopUpListener>, NestLeveler {

    /**
     * Listeners added through addDelegate; both fullscreen transitions loop over them.
     */
    private val delegateList = DelegateList<PopUpListener>()

    override fun getDelegates(): ArrayList<PopUpListener> = delegateList.getDelegates()

    /**
     * Makes repeated enter or restore calls return early, and layoutComponents moves the popup to
     * the origin only while this is true.
     */
    private var fullscreen: Boolean = false

    /**
     * Navigation bar colour saved before enterFullscreen paints the bar black, and written back by
     * restoreFullscreen.
     */
    private var savedNavBarColor: Int = 0

    private var jalveDorComponent: ComponentView? = null
    /**
     * Parent and child index the JalveDor had before fullscreen; stays unset if it had no
     * superview, and restoreFullscreen then skips reinserting it.
     */
    private var jalveDorSuperviewIndex: Pair<ComponentView, Int>? = null
    /**
     * Height of the JalveDor at enter time; setPopUpBounds reuses it as the JalveDor's height
     * after fullscreen ends.
     */
    private var jalveDorHeight: Number = 0

    private var popUpComponent: ComponentView? = null
    /**
     * Popup size saved at enter time, because layoutComponents overwrites width and height with
     * viewport values.
     */
    private var popUpHeight = 0f
    private var popUpWidth = 0f
    private var popUpSuperviewIndex: Pair<ComponentView, Int>? = null

    override fun addDelegate(delegate: PopUpListener) {
        delegateList.addDelegate(delegate)
    }

    override fun removeDelegate(delegate: PopUpListener) {
        delegateList.removeDelegate(delegate)
    }

    /**
     * Supplies a blank 1×1 alpha-only bitmap as the poster for videos.
     */
    override fun getDefaultVideoPoster(): Bitmap {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
    }

    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
        super.onShowCustomView(view, callback)
    }

    override fun onCloseWindow(window: WebView?) {
        super.onCloseWindow(window)
        // Stops the fullscreen layout observer so viewport changes no longer re-lay out the closed
        // popup.
        UiState.unregisterObserver(this)
    }

    /**
     * Enter fullscreen: hide the status bar, allow rotation, show the popup and lay out
     * the JalveDor on top of it.
     */
    fun enterFullscreen(webView: BridgedWebView, popUpComponent: ComponentView, jalveDorModule: JalvedorView) {
        if (fullscreen) return
        fullscreen = true
        // Requires the WebView's context to be an Activity; any other context throws here.
        val activity = webView.context as Activity
        val window = activity.window
        this.popUpComponent = popUpComponent

        val superview = this.popUpComponent?.superview
        val index = this.popUpComponent?.superview?.children?.indexOf(popUpComponent)
        // The superview must be a ComponentView or the cast throws; the index lets
        // restoreFullscreen reinsert the popup in the same slot.
        if (superview != null && index != null) this.popUpSuperviewIndex = Pair(superview as ComponentView, index)
        this.popUpHeight = popUpComponent.height
        this.popUpWidth = popUpComponent.width
        jalveDorComponent = jalveDorModule
        // Saves the JalveDor's height and position in the same way as the popup's.
        jalveDorComponent?.let { bs ->
            jalveDorHeight = bs.height
                val bsSuperView = bs.superview
                val bsIndex = bs.superview?.children?.indexOf(bs)
                if (bsSuperView != null && bsIndex != null) this.jalveDorSuperviewIndex = Pair(bsSuperView as ComponentView, bsIndex)
        }
        savedNavBarColor = window.navigationBarColor
        window.navigationBarColor = Color.BLACK
        
        // Allow autorotation
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR

        // The popup goes into PopupManager's layer at Priority.HIGH and is removed again in
        // restoreFullscreen.
        PopupManager.addPopup(this.popUpComponent as AnimatedVisibility, 0f, Priority.HIGH)

        window.navigationBarColor = Color.BLACK

        // API 30 and later use WindowInsetsController; older versions use the deprecated
        // FLAG_FULLSCREEN window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val controller = window.insetsController
            controller?.hide(WindowInsets.Type.statusBars())
        } else {
            @Suppress("DEPRECATION")
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }

        for (delegate in delegateList.getDelegates()) delegate.onPopUpHidden()

        MainActivity.enterImmersiveMode()

        // Each viewport change posts layoutComponents, so a rotation re-sizes the popup and the
        // JalveDor; restoreFullscreen and onCloseWindow unregister it.
        UiState.registerObserver(this, "fullscreen") { app ->
            scheduleLayout(popUpComponent, this, app)
        }
    }

    /**
     * Restore portrait mode with the status bar visible and put the popup and the JalveDor
     * back into their original superviews.
     */
    fun restoreFullscreen(context: Context) {
        if (!fullscreen) return

        // Same Activity precondition as enterFullscreen.
        val activity = context as Activity
        val window = activity.window

        // Restore navigation bar
        window.navigationBarColor = savedNavBarColor

        // Lock back to portrait
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Cleared before the views are moved back, so a layoutComponents callback that is still
        // queued no longer moves the popup to the origin.
        fullscreen = false

        UiState.unregisterObserver(this)

        // Restore status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val controller = window.insetsController
            controller?.show(WindowInsets.Type.statusBars())
        } else {
            @Suppress("DEPRECATION")
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
            )
        }

        // resumeMainActivity runs after a 0.1 delay through after and calls exitImmersiveMode.
        after(0.1f) {
            resumeMainActivity()
        }

        // Restore JalveDor to its original superview
        jalveDorComponent?.let { bs ->
            bs.onLayoutPass()
            // Reinserts the JalveDor at its saved slot only if one was recorded, then invalidates
            // it.
            jalveDorSuperviewIndex?.let { (superview, index) ->
                superview.addSubviewAt(bs, index)
                    bs.onInvalidated()
            }
            // From now on, each viewport change posts setPopUpBounds, which pins the JalveDor at
            // the origin with full viewport width and its saved height.
            UiState.registerObserver { app ->
                layoutPopUp(bs, this, app)
            }
        }

        // Remove the popup from the popup layer and restore its bounds in its original superview
        popUpComponent?.let { c ->
            PopupManager.removePopup(c as AnimatedVisibility, 0f)
            // Turned off explicitly because layoutComponents turns it on in landscape.
            PopupManager.setDarkwashEnabled(false)
            c.onLayoutPass()
            // Puts back the saved size, which fullscreen layout had overwritten, before the popup
            // re-enters its old superview.
            popUpSuperviewIndex?.let { (superview, index) ->
                c.height = popUpHeight
                c.width = popUpWidth
                superview.addSubviewAt(c, index)
                c.onInvalidated()
            }
        }

        // Delegates hear onPopUpShown when fullscreen ends, which mirrors onPopUpHidden on entry.
        for (delegate in delegateList.getDelegates()) delegate.onPopUpShown()

        MainActivity.exitImmersiveMode()
    }

    companion object {

        private fun layoutPopUp(component: ComponentView, client: FullscreenChromeClient, app: ViewportMetrics) {
            // Defers setPopUpBounds to a GlobalState.validator callback instead of setting bounds
            // inside the observer.
            GlobalState.validator.postCallback { setPopUpBounds(component, app, client) }
        }

        private fun setPopUpBounds(component: ComponentView, app: ViewportMetrics, client: FullscreenChromeClient) {
            component.x = 0f
            component.y = 0f
            component.width = app.width
            component.height = client.jalveDorHeight.toFloat()
        }

        private fun resumeMainActivity() {
            MainActivity.exitImmersiveMode()
        }

        private fun scheduleLayout(component: ComponentView, client: FullscreenChromeClient, app: ViewportMetrics) {
            GlobalState.validator.postCallback { layoutComponents(app, component, client) }
        }

        private fun layoutComponents(app: ViewportMetrics, popUpComponent: ComponentView, client: FullscreenChromeClient) {
            // Example: at 800×400 the view counts as landscape and the darkwash is on; with
            // insetLeft and insetRight at 40 and the others at 0, the popup is 720 wide and 400
            // high, while in portrait it takes the full width.
            val isLandscape = app.width > app.height
            PopupManager.setDarkwashEnabled(isLandscape)
            popUpComponent.height = app.height
            // In landscape the popup leaves room for all screen insets
            popUpComponent.width = when (isLandscape) {
                true -> app.width - (app.insetBottom + (app.insetTop + (app.insetRight + app.insetLeft)))
                false -> app.width
            }
            if (client.fullscreen) {
                popUpComponent.y = 0f
                popUpComponent.x = 0f
            }
            client.jalveDorComponent?.let { jalveDor ->
                val navWidth = when {
                    // Reserves twice the right inset, or 30 when there is none; with width 800,
                    // insetLeft 0 and insetRight 24 the JalveDor width is 800−0−48−20 = 732.
                    app.insetRight > 0f -> app.insetRight * 2f
                    else -> 30f
                }
                jalveDor.width = app.width - app.insetLeft - navWidth - 20f
                jalveDor.height = app.height - app.insetTop
                // Runs on every layout pass, so the JalveDor sits inside the popup until
                // restoreFullscreen re-adds it to its saved superview.
                popUpComponent.addChild(jalveDor)
            }
        }
    }
}
