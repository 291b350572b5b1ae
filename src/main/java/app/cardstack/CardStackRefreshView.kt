/*
 * Draws a two-bar loading indicator whose small progress segment pulses in width while sliding
 * back and forth, all driven by tweens, and can switch into a red failure state with a
 * tap-to-refresh button. Two one-shot timers start on first attach and again on each reset: at 10
 * seconds the short one queues the spin tween, and at 30 seconds the long one flags the slide loop
 * to stop. Flag changes go through setters that request a child update, and onChildrenUpdate and
 * onLayoutChildren act on those flags. A tap spins the icon, notifies the delegate, slides the top
 * bar back and then calls resetAll to restore colors, offsets and timers.
 */
package app.cardstack

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import com.calbeza.gen6.data.EditBetsModule
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.LayoutType
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.defaultEase
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.TimerProvider
import app.loadingbar.LoadingBar
import app.theme.ThemePresets
import timing.ResultData as SimpleTimer

class CardStackRefreshView(context: Context) : LoadingBar(context) {

    // Bar components
    private val topBar = ComponentView(context)
    private val progressBar = ComponentView(context)
    private val bottomBar = ComponentView(context)
    private val refreshButton = ComponentView(context)
    private val refreshIcon = BitmapImageView(context)

    /**
     * Starting y of the top bar; the attach tween later lifts it to 46.
     */
    private val topInset = 50f

    /**
     * Distance the whole view moves down during removal; the top bar ends 4 above it, at 46.
     */
    private val barHeight = 50f

    /**
     * Shared length, in seconds, of all four removal tweens.
     */
    private val removalDuration = 0.35f

    var delegate: RefreshDelegate? = null

    var webview: BridgedWebView? = null
    /**
     * Target x of the next progress slide; set to width + 75 in onChildrenUpdate and swapped with
     * hiddenOffset after each pass.
     */
    private var slideDistance = 0f
    /**
     * Lets onChildrenUpdate start the slide loop only once, until finishLoading or resetAll clear
     * it.
     */
    private var animationStarted = false
    /**
     * Set by the message timer and by finishLoading, then consumed once by onChildrenUpdate to run
     * the spin tween.
     */
    private var renderMessage = false

    /**
     * Once true, the slide loop ends after its current pass and onLayoutChildren builds the
     * failure state; change it only through setNeedsToStopAnimating.
     */
    private var needsToStopAnimating = false
    private var shortTimer: SimpleTimer? = null
    private var longTimer: SimpleTimer? = null

    override fun onFirstAttach() {
        // Timers start before any layout, so the 10 and 30 second countdowns begin at first
        // attach.
        startTimers()
        markTransparent()

        percentWidth = ScreenMetrics.percentWidth
        height = defaultHeight

        topBar.height = 4f
        topBar.backgroundColor = ThemePresets.PresetSlate2
        topBar.y = topInset

        progressBar.height = topBar.height
        progressBar.backgroundColor = ThemePresets.PresetSand1
        topBar.addChild(progressBar)

        // The bottom bar takes the remaining height and sits directly under the top bar's starting
        // position.
        bottomBar.height = height - topBar.height
        bottomBar.backgroundColor = ThemePresets.PresetGold0
        bottomBar.y = topBar.height + topInset

        refreshButton.height = height
        refreshButton.width = 45f
        refreshButton.visible = false

        refreshIcon.name = "cardstack/refresh.png"
        refreshIcon.resize(19f, 19f)
        refreshButton.addChild(refreshIcon)

        bottomBar.addChild(refreshButton)
        // The icon is centered in the button and the button vertically in the bottom bar;
        // horizontal placement comes from dockRight in onDrawGraphics.
        ComponentView.alignment.centerVertically(refreshButton, refreshIcon)
        ComponentView.alignment.centerHorizontally(refreshButton, refreshIcon)
        ComponentView.alignment.centerVertically(bottomBar, refreshButton)

        messageLabel.unsubscribe("takinglongerthanexpected", ModuleId.CardStack)
        messageLabel.textFormat = TextStyle(FontCache.Default(12.0f), ThemePresets.PresetWhite, Gravity.center)
        bottomBar.addChild(messageLabel)

        addChild(topBar)
        addChild(bottomBar)

        // After 0.7 s, lifts the top bar 4 units, from 50 to 46, over 0.2 s.
        createTween(
            set = { topBar.y = it },
            from = { topInset },
            to = { 46f },
            seconds = 0.2f,
            delay = 0.700f,
        )
    }

    private val messageLabel = AttributedTextField(context)

    override fun onLayoutChildren() {
        if (needsToStopAnimating) {

            messageLabel.unsubscribe("failedloadingresource", ModuleId.CardStack)

            // Fraction runs from 1 to 0, so the first frame sets the full red presets and later
            // frames blend from the color already set.
            createTween(
                set = ::tintBars,
                from = { 1f },
                to = { 0f },
                seconds = 0.2f
            ).onComplete {
                refreshButton.visible = true
            }

            // A tap spins the icon one full turn over 0.4 s and calls refreshRequested only when
            // the spin ends.
            refreshButton.setTapHandler({ _ ->
                createTween(
                    set = { refreshIcon.rotation = it },
                    from = { 0f },
                    to = { 360f },
                    seconds = 0.4f
                ).onComplete(::refreshRequested)
            })
        }
    }

    /**
     * Blends each bar from its current color toward its red preset; fraction 0 leaves the color
     * unchanged, 1 gives the red preset.
     */
    private fun tintBars(fraction: Float) {
        topBar.backgroundColor = Color2.interpolate(topBar.backgroundColor, ThemePresets.PresetRed1, fraction)
        bottomBar.backgroundColor = Color2.interpolate(bottomBar.backgroundColor, ThemePresets.PresetRed2, fraction)
    }

    /**
     * Stops timers and raises the stop flag, runs a layout pass, and only then returns control
     * through the callback.
     */
    private fun runRemoval(callback: () -> Unit) {
        stopAnimations()

        onLayoutPass()

        callback()
    }

    fun stopAnimations() {
        shortTimer?.stop()
        longTimer?.stop()

        // Does nothing when the listener or its module is null.
        GlobalState.listener?.editBetsModule?.let { module: EditBetsModule ->
            module.setSource(LayoutType.Skeleton)
        }

        setNeedsToStopAnimating(true)
    }

    /**
     * The view moves down 50 while shrinking to zero height, the bottom bar rises to 0 and the top
     * bar moves to 46; only the top bar tween's completion triggers runRemoval.
     */
    override fun animateRemoval(removalCallback: () -> Unit) {
        val position = createTween(
            set = { y = it },
            from = { y },
            to = { y + barHeight },
            seconds = removalDuration,
            ease = defaultEase
        )

        val size = createTween(
            set = { height = it },
            from = { height },
            to = { 0f },
            seconds = removalDuration,
            ease = defaultEase
        )

        val bottomBarY = createTween(
            set = { bottomBar.y = it },
            from = { bottomBar.y },
            to = { 0f },
            seconds = removalDuration,
            ease = defaultEase
        )

        val topBarY = createTween(
            set = { topBar.y = it },
            from = { topBar.y },
            to = { barHeight - 4 },
            seconds = removalDuration
        )

        topBarY.onComplete {
            runRemoval(removalCallback)
        }

        AnimationGroup(
            list = arrayOf(position, size, bottomBarY, topBarY)
        )
    }

    private fun setNeedsToStopAnimating(value: Boolean) {
        // Equal values are skipped, so repeated stop calls from the timers, finishLoading and
        // removal request only one child update.
        if (needsToStopAnimating == value) {
            return
        }

        needsToStopAnimating = value

        requestChildUpdate()
    }

    private fun setRenderMessage(value: Boolean) {
        if (renderMessage == value) {
            return
        }

        renderMessage = value

        requestChildUpdate()
    }

    override fun onReset() {
        // The callback is posted to the main looper so finishLoading changes views on the main
        // thread.
        val timer = TimerProvider.createTimer(1.0f, false)
        timer.onFinished = {
            Handler(Looper.getMainLooper()).post {
                finishLoading()
            }
        }
        timer.start()
    }

    private fun resetAll() {
        startTimers()

        refreshButton.visible = false

        animationStarted = false
        setRenderMessage(false)
        setNeedsToStopAnimating(false)

        // Restores the slide offset that startAnimations may have swapped.
        hiddenOffset =  -75f

        bottomBar.backgroundColor = ThemePresets.PresetGold0
        topBar.backgroundColor = ThemePresets.PresetSlate2
    }

    override fun onChildrenUpdate() {
        // Slide target lies 75 past the right edge; a width of 400 gives 475.
        slideDistance = width + 75f

        if (!animationStarted) {
            startAnimations()
            animationStarted = true
        }
        if (renderMessage) {
            // Clearing the flag right away makes each request run the spin tween once; the clear
            // itself requests another child update.
            startSpinAnimation()
            setRenderMessage(false)
        }
    }

    private var hiddenOffset = -75f

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        bottomBar.width = rect.width()
        topBar.width = rect.width()

        messageLabel.width = bottomBar.width
        messageLabel.height = bottomBar.height

        // In landscape the refresh button sits one button width (45) further from the right edge,
        // on top of the UI inset.
        val refreshBottomInset =
            if (bottomBar.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                refreshButton.width
            } else {
                0f
            }

        UiState.registerObserver { sizes ->
            // Bottom bar refresh button
            ComponentView.alignment.dockRight(bottomBar, refreshButton, sizes.insetRight + refreshBottomInset)
        }

        // The bottom bar is padded to the end of the top bar; a top bar at y 46 gives 50.
        ComponentView.alignment.padTop(this, bottomBar, topBar.y + topBar.height)
    }

    private fun startSpinAnimation() {

        val duration = 0.35f

        // Moves both bars to the top, with the bottom bar kept 4 below so the two stay touching.
        createTween(
            set = {
                topBar.y = it
                bottomBar.y = it + 4f
            },
            from = { 46f },
            to = { 0f },
            seconds = duration
        )
    }

    private fun startAnimations() {

        val durationOne = 0.5f
        val delay = 0.5f

        val startX = progressBar.x
        val endX = slideDistance

        // Width pulses 45 to 75 and back (0.6 and 1.0 times 75): it grows over 0.5 s after a 0.5 s
        // delay, then shrinks over another 0.5 s.
        val widthOne = createTween(
            set = { progressBar.width = it * 75f },
            from = { 0.6f },
            to = { 1f },
            seconds = durationOne,
            delay = delay
        ).then {
            createTween(
                set = { progressBar.width = it * 75f },
                from = { 1f },
                to = { 0.6f },
                seconds = durationOne
            )
        }

        val durationTwo = 1f

        // Over 1 s after the same delay, slides the segment from its current x to slideDistance.
        val widthTwo = createTween(
            set = { progressBar.x = it },
            from = { startX },
            to = { endX },
            seconds = durationTwo,
            delay = delay
        )

        widthTwo.onComplete {
            // Swap the offsets so the next pass slides the other way
            val offset = slideDistance
            slideDistance = hiddenOffset
            hiddenOffset = offset
            // The loop repeats pass after pass until the stop flag is set; a pass already running
            // still completes.
            if (!needsToStopAnimating) {
                startAnimations()
            }
        }

        AnimationGroup(
            list = arrayOf(widthOne, widthTwo)
        )
    }

    private fun startTimers() {

        // Both timers are one-shot; the fields are reassigned on every call.
        shortTimer = TimerProvider.createTimer(10.0f, false)
        shortTimer?.onFinished = ::onShortTimerFinished
        shortTimer?.start()

        longTimer = TimerProvider.createTimer(30.0f, false)
        longTimer?.onFinished = ::onLongTimerFinished
        longTimer?.start()
    }

    private fun onShortTimerFinished(timer: SimpleTimer) {

        // Timer callbacks are posted to the main looper before view state is touched.
        Handler(Looper.getMainLooper()).post(Runnable {

            onMessageTimer()

        })

    }

    private fun onLongTimerFinished(timer: SimpleTimer) {

        Handler(Looper.getMainLooper()).post({

            // Thirty seconds without finishing raises the stop flag, which ends the slide loop and
            // brings up the failure state.
            setNeedsToStopAnimating(true)

        })
    }

    /**
     * Stops both timers so neither fires after loading completes, queues the spin tween and flags
     * the stop; clearing animationStarted lets onChildrenUpdate start a pass again.
     */
    private fun finishLoading() {
        shortTimer?.stop()
        longTimer?.stop()

        animationStarted = false
        setRenderMessage(true)
        setNeedsToStopAnimating(true)

        GlobalState.listener?.editBetsModule?.let { module: EditBetsModule ->
            module.setSource(LayoutType.Skeleton)
        }
    }

    /**
     * At 10 seconds, queues the spin tween through the message flag.
     */
    private fun onMessageTimer() {
        setRenderMessage(true)

        GlobalState.listener?.editBetsModule?.let { module: EditBetsModule ->
            module.setSource(LayoutType.Skeleton)
        }
    }

    private fun hideRefreshSpinner() {

        val duration = 0.2f

        // Reverses the spin tween for the top bar, from 0 back to 46 over 0.2 s.
        val animation = createTween(
            set = { topBar.y = it },
            from = { 0f },
            to = { 46f },
            seconds = duration
        )

        // resetAll runs only after the bar is back at 46, restarting timers and restoring the idle
        // colors.
        animation.onComplete(::resetAll)
    }

    private fun refreshRequested() {
        // The delegate is told first; with no delegate, the tap only resets the view.
        delegate?.onRefresh()

        hideRefreshSpinner()
    }

}
