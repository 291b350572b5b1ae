/*
 * Walks the user through turning on push notifications in two steps, INITIAL_DESCRIPTION and
 * NOTIFICATIONS_ENABLE, and reports the outcome to the startup delegate. setViewState stores the
 * step and sets needsRefresh, and then the next onLayoutChildren builds that step's text and
 * animations exactly once. A primary tap asks for the POST_NOTIFICATIONS permission if
 * notifications are off. A grant moves the view to NOTIFICATIONS_ENABLE, which plays a checkmark,
 * haptics and fade-outs before onStartupProgress is called. A denial, a secondary tap, or
 * notifications that are already enabled all lead to dismissWithAnimation. A countdown timer, with
 * this view as its delegate, calls onPermissionTimeout on the main looper on each tick while
 * notifications are still disabled.
 */
package com.calbeza.startupmodule

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.calbeza.feature.startup.ResourceIds
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.SingleLineTextView
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.tween
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.util.CountdownTickListener
import com.calbeza.gen6.util.CountdownTimer
import com.calbeza.gen6.util.Haptics
import com.calbeza.sportsbook.IntentListener
import com.calbeza.sportsbook.MainActivity
import com.calbeza.sportsbook.PermissionType
import com.calbeza.pushnotificationslib.PushNotificationsManager
import logging.LogLevel
import logging.EntryType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.theme.ThemePresets

class NotificationsSetupView(context: Context) : PromptView(context), CountdownTickListener, IntentListener {

    private val headerView = NotificationPromptView(context)
    private val spinner = CheckmarkView(context)

    override val message = SingleLineTextView(context)
    override val primaryButtonText = SingleLineTextView(context)
    override val primaryButton = ComponentView(context)
    override val secondaryButtonText = SingleLineTextView(context)
    override val secondaryButton = ComponentView(context)

    /**
     * Together with needsRefresh, this decides what onLayoutChildren builds; the step is changed
     * only through setViewState.
     */
    private var viewState: PromptStep = PromptStep.INITIAL_DESCRIPTION
    private var needsRefresh = true
    private val logoImage = BitmapImageView(context)
    /**
     * The timer's delegate is added in onFirstAttach, and each tick goes through onTimerTick.
     */
    private var timer = CountdownTimer(12f, false)

    override fun onResume() {
    }

    /**
     * The view registers itself with MainActivity as an intent listener only when paused; onResume
     * and onDestroy do nothing.
     */
    override fun onPause() {
        MainActivity.addIntentListener(this)
    }

    override fun onDestroy() {
    }

    override fun onTimerTick(timer: CountdownTimer) {
        if (!PushNotificationsManager.areNotificationsEnabled) {
            Handler(Looper.getMainLooper()).post {
                onPermissionTimeout()
            }
        }
    }

    override fun onLayoutChildren() {
        super.onLayoutChildren()
        // Returns early so that later layout passes don't restart the tweens; the flag is set
        // again only by setViewState.
        if (!needsRefresh) return
        needsRefresh = false
        when (viewState) {
            PromptStep.INITIAL_DESCRIPTION -> {
                message.text = localText.getStringResource(ResourceIds.Strings.string20)
                primaryButton.visible = true
                secondaryButton.visible = true
                primaryButtonText.text = localText.getStringResource(ResourceIds.Strings.string10)
                secondaryButtonText.text = localText.getStringResource(ResourceIds.Strings.string26)

                // Fades the message, both buttons and the logo from 0 to 1 over 0.4s after a 0.1s
                // delay, and then starts the header loops and reports onStartupComplete.
                createTween(
                    { setContentAlpha(it) },
                    { 0f },
                    { 1f },
                    0.4f,
                    delay = 0.1f
                ).onComplete {
                    completeStep()
                }

            }
            PromptStep.NOTIFICATIONS_ENABLE -> {
                message.text= localText.getStringResource(ResourceIds.Strings.string19)
                primaryButton.alpha=0f
                secondaryButton.alpha=0f
                headerView.startOutro()
                spinner.alpha=1f
                // The checkmark is made opaque but squeezed to zero width, so it appears only
                // through playFadeIn.
                spinner.scaleX=0f
                headerView.y = 0F
                spinner.playFadeIn()
                // Haptics fire 0.6s into the step, and the closing sequence starts at 1.5s.
                after(0.6f) {
                    Haptics.playSuccess(this)
                }
                after(1.5f) {
                    finishStep()
                }
            }
        }
    }

    override fun onFirstAttach() {
        logoImage.name = "startupmodule/logo_white.png"
        logoImage.alpha = 0f
        logoImage.resize(25f, 118f)

        // The observer is registered with this view as its owner, so onDetachedFromWindow can
        // remove it again.
        UiState.registerObserver(this) {
            setLogoY(it)
        }
        addChild(logoImage)
        timer.addDelegate(this)
        super.onFirstAttach()
        primaryButton.tapHandler ={
            onPrimaryTapped(it)
        }
        secondaryButton.tapHandler ={
            onSecondaryTapped(it)
        }
    }

    override fun onDetachedFromWindow() {
        UiState.unregisterObserver(this)
        super.onDetachedFromWindow()
    }

    override fun onChildrenUpdate() {
        ComponentView.alignment.centerHorizontally(this, logoImage)
        super.onChildrenUpdate()

        // Places the header's bottom edge 50 units above the center; the checkmark is then put at
        // the same position so it overlays the header.
        headerView.y = (height / 2)-50-headerView.height

        ComponentView.alignment.centerHorizontally(this, headerView)

        spinner.y=headerView.y
        spinner.x=headerView.x
        primaryButton.y = message.y + (message.height) + 20
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetDarkNavy0)
    }

    /**
     * The checkmark and header are added hidden, and the header intro starts one second later.
     */
    override fun populateText() {
        spinner.alpha=0f
        addChild(spinner)
        headerView.alpha = 0f
        addChild(headerView)
        after(1f) {
            startEntryAnimation()
        }
    }

    // Runs on each timer tick while notifications are still not enabled
    private fun onPermissionTimeout() {
        if (viewState == PromptStep.NOTIFICATIONS_ENABLE) {
            GlobalState.logger.log(
                "Failed to grant push notification after 10 seconds",
                LogLevel.WARN,
                entryType = EntryType.STARTUP_ENTRY
            )
            setViewState(PromptStep.NOTIFICATIONS_ENABLE)
        }
    }

    /**
     * A repeated value returns at once without a relayout. The relayout request is launched on the
     * main dispatcher, so it reaches the view on the UI thread whatever thread the caller is on.
     */
    private fun setViewState(value: PromptStep) {
        if (viewState == value) return
        viewState = value
        needsRefresh = true
        CoroutineScope(Dispatchers.Main).launch {
            requestChildUpdate()
        }
    }

    private fun advanceToNextStep() {
        delegate?.onStartupProgress()
    }

    /**
     * Builds a 0.2s ease-in group that tweens the message and buttons from 1 to 0, and reports
     * onStartupError right away. onStartupProgress follows 0.5s later through dismissView.
     */
    private fun dismissWithAnimation() {
        headerView.startOutro()
        AnimationGroup(
            Easing.easeInFunction,
            0.2f,
            list = arrayOf(tween({ setButtonsAlpha(it) }, 1f, 0f))
        )
        delegate?.onStartupError()
        after(0.5f) {
           dismissView()
        }
    }

    private fun completeStep() {
        headerView.startSwingLoop()
        headerView.startPositionLoop()
        delegate?.onStartupComplete()
    }

    private fun dismissView() {
        delegate?.onStartupProgress()
    }

    private fun startEntryAnimation() {
        headerView.startIntro()
    }

    /**
     * The message fades 1→0 over 0.2s, then the logo fades 1→0 over 0.4s, which ends about 0.6s
     * in; the delegate is advanced at 0.5s.
     */
    private fun finishStep() {
        spinner.playFadeOut()
        createTween(
            { message.alpha = it },
            { 1f },
            { 0f },
            0.2f,
            Easing.easeInFunction
        ).then {
            createTween(
                { logoImage.alpha = it },
                { 1f },
                { 0f },
                0.4f
            )
        }
        after(0.5f) {
            advanceToNextStep()
        }
    }

    private fun setLogoY(it: ViewportMetrics) {
        logoImage.y = it.insetTop + 50
    }

    /**
     * Taps have an effect only in INITIAL_DESCRIPTION. The push manager is initialized before its
     * enabled flag is read.
     */
    private fun onPrimaryTapped(it: Tap) {
        when (viewState) {
            PromptStep.INITIAL_DESCRIPTION -> {
                PushNotificationsManager.initialize(context)
                onPermissionResult(PushNotificationsManager.areNotificationsEnabled)
            }
            else -> {}
        }
    }

    private fun onSecondaryTapped(it: Tap) {
        dismissWithAnimation()
    }

    /**
     * If notifications are already enabled, no permission is requested and the view is dismissed
     * as on a decline.
     */
    private fun onPermissionResult(granted: Boolean) {
        if (!granted) {
            MainActivity.requestPermission(
                context, PermissionType.POST_NOTIFICATIONS) {
                onPermissionsResult(it)
            }
        } else {
            dismissWithAnimation()
        }
    }
    private fun onPermissionsResult(results: IntArray) {
        // Only the first result is read; an empty array, or any code other than granted or denied,
        // leaves the view unchanged.
        if (results.isNotEmpty()) {
            when (results[0]) {
                PackageManager.PERMISSION_GRANTED -> {
                    setViewState(PromptStep.NOTIFICATIONS_ENABLE)
                }
                PackageManager.PERMISSION_DENIED -> {
                    dismissWithAnimation()

                    return
                }
            }
        }
    }

    /**
     * Unlike setContentAlpha, this leaves the logo's alpha alone.
     */
    private fun setButtonsAlpha(alpha: Float) {
        message.alpha = alpha
        primaryButton.alpha = alpha
        secondaryButton.alpha = alpha
    }

    private fun setContentAlpha(alpha: Float) {
        message.alpha = alpha
        primaryButton.alpha = alpha
        secondaryButton.alpha = alpha
        logoImage.alpha = alpha
    }
}
