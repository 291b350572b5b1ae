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
import com.calbeza.gen6.ui.Font
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextAlignment
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.tween
import com.calbeza.gen6.ui.defaultEase
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.TimerProvider
import app.loadingbar.LoadingBar
import app.theme.ThemePresets
import timing.ResultData as SimpleTimer

/**
 * Loading bar that slides a progress segment along a thin top bar. After 10 s it shows a message;
 * after 30 s, or once loading finishes, it stops sliding and shows a refresh button.
 */
class CardStackRefreshView(context: Context) : LoadingBar(context) {

    // Bar components
    private val topBar = ComponentView(context)
    private val progressBar = ComponentView(context)
    private val bottomBar = ComponentView(context)
    private val refreshButton = ComponentView(context)
    private val refreshIcon = BitmapImageView(context)

    private val topInset = 50f

    private val barHeight = 50f

    private val removalDuration = 0.35f

    var delegate: RefreshDelegate? = null

    var webview: BridgedWebView? = null
    private var slideDistance = 0f
    private var animationStarted = false
    private var renderMessage = false

    private var needsToStopAnimating = false
    private var shortTimer: SimpleTimer? = null
    private var longTimer: SimpleTimer? = null

    override fun onFirstAttach() {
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

        // The top bar is 4 high, so the two bars together fill the view's height. The bottom bar
        // starts at 50 + 4 = 54.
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
        ComponentView.alignment.centerVertically(refreshButton, refreshIcon)
        ComponentView.alignment.centerHorizontally(refreshButton, refreshIcon)
        ComponentView.alignment.centerVertically(bottomBar, refreshButton)

        messageLabel.unsubscribe("takinglongerthanexpected", ModuleId.CardStack)
        messageLabel.textFormat = TextStyle(Font.Default(12.0f), ThemePresets.PresetWhite, TextAlignment.center)
        bottomBar.addChild(messageLabel)

        addChild(topBar)
        addChild(bottomBar)

        // After 0.7 s the top bar rises 4 points, from 50 to 46. This matches the resting position
        // that animateRemoval ends on, which is barHeight - 4.
        tween(
            setter = { topBar.y = it },
            start = { topInset },
            end = { 46f },
            duration = 0.2f,
            delay = 0.700f,
        )
    }

    private val messageLabel = AttributedTextField(context, 0)

    override fun onLayoutChildren() {
        // This runs on every layout pass while the flag is set. The refresh button only appears
        // once the tint tween completes.
        if (needsToStopAnimating) {

            messageLabel.unsubscribe("failedloadingresource", ModuleId.CardStack)

            tween(
                setter = ::tintBars,
                start = { 1f },
                end = { 0f },
                duration = 0.2f
            ).onComplete {
                refreshButton.visible = true
            }

            // The icon spins a full turn in 0.4 s before the delegate is told, so the tap gets
            // visible feedback first.
            refreshButton.setTapHandler({ _ ->
                tween(
                    setter = { refreshIcon.rotation = it },
                    start = { 0f },
                    end = { 360f },
                    duration = 0.4f
                ).onFinish(::refreshRequested)
            })
        }
    }

    private fun tintBars(fraction: Float) {
        topBar.backgroundColor = Color2.interpolate(topBar.backgroundColor, ThemePresets.PresetRed1, fraction)
        bottomBar.backgroundColor = Color2.interpolate(bottomBar.backgroundColor, ThemePresets.PresetRed2, fraction)
    }

    /**
     * Order matters: timers and the slide loop are stopped and layout is run before the caller is
     * told the view can go.
     */
    private fun runRemoval(callback: () -> Unit) {
        stopAnimations()

        onLayoutPass()

        callback()
    }

    fun stopAnimations() {
        shortTimer?.stop()
        longTimer?.stop()

        GlobalState.current?.editBetsModule?.let { module: EditBetsModule ->
            module.setLayoutType(LayoutType.Skeleton)
        }

        setNeedsToStopAnimating(true)
    }

    /**
     * All four tweens share removalDuration. The caller's callback is tied to the top bar tween
     * alone.
     */
    override fun animateRemoval(removalCallback: () -> Unit) {
        val position = tween(
            setter = { y = it },
            start = { y },
            end = { y + barHeight },
            duration = removalDuration,
            ease = defaultEase
        )

        val size = tween(
            setter = { height = it },
            start = { height },
            end = { 0f },
            duration = removalDuration,
            ease = defaultEase
        )

        val bottomBarY = tween(
            setter = { bottomBar.y = it },
            start = { bottomBar.y },
            end = { 0f },
            duration = removalDuration,
            ease = defaultEase
        )

        val topBarY = tween(
            setter = { topBar.y = it },
            start = { topBar.y },
            end = { barHeight - 4 },
            duration = removalDuration
        )

        topBarY.onComplete {
            runRemoval(removalCallback)
        }

        AnimationGroup(
            animations = arrayOf(position, size, bottomBarY, topBarY)
        )
    }

    private fun setNeedsToStopAnimating(value: Boolean) {
        // Skipping unchanged values avoids queuing a layout pass for nothing.
        if (needsToStopAnimating == value) {
            return
        }

        needsToStopAnimating = value

        markLayoutPending()
    }

    private fun setRenderMessage(value: Boolean) {
        // Skipping unchanged values avoids requesting a child update for nothing.
        if (renderMessage == value) {
            return
        }

        renderMessage = value

        requestChildUpdate()
    }

    override fun onReset() {
        val timer = TimerProvider.createTimer(1.0f, false)
        timer.setCallback {
            // The timer callback is posted to the main looper so the UI changes run on the main
            // thread.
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

        // The slide loop swaps this value with slideDistance on every pass, so it is restored to
        // the off-screen left start here.
        hiddenOffset =  -75f

        bottomBar.backgroundColor = ThemePresets.PresetGold0
        topBar.backgroundColor = ThemePresets.PresetSlate2
    }

    override fun onChildrenUpdate() {
        // This is recomputed on every child update. For a width of 400 the slide ends at 475, 75
        // past the right edge.
        slideDistance = width + 75f

        if (!animationStarted) {
            startAnimations()
            animationStarted = true
        }
        if (renderMessage) {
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

        // In landscape the button is pushed in by its own width, 45. For example, insetRight 30
        // gives an offset of 75.
        val refreshBottomInset =
            if (bottomBar.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                refreshButton.width
            } else {
                0f
            }

        UiState.withInsets { sizes ->
            // Bottom bar refresh button
            ComponentView.alignment.alignRight(bottomBar, refreshButton, sizes.insetRight + refreshBottomInset)
        }

        ComponentView.alignment.placeAbove(topBar, bottomBar)
    }

    private fun startSpinAnimation() {

        val duration = 0.35f

        // The bottom bar follows 4 below the top bar, the top bar's height, so they move as one
        // block from 46 to 0.
        tween(
            setter = {
                topBar.y = it
                bottomBar.y = it + 4f
            },
            start = { 46f },
            end = { 0f },
            duration = duration
        )
    }

    private fun startAnimations() {

        val durationOne = 0.5f
        val delay = 0.5f

        // The start is captured now, so each pass begins where the previous one left the bar.
        val startX = progressBar.x
        val endX = slideDistance

        // The segment width grows from 0.6 × 75 = 45 to 75 and back to 45 while it slides.
        val widthOne = tween(
            setter = { progressBar.width = it * 75f },
            start = { 0.6f },
            end = { 1f },
            duration = durationOne,
            delay = delay
        ).then {
            tween(
                setter = { progressBar.width = it * 75f },
                start = { 1f },
                end = { 0.6f },
                duration = durationOne
            )
        }

        val durationTwo = 1f

        val widthTwo = tween(
            setter = { progressBar.x = it },
            start = { startX },
            end = { endX },
            duration = durationTwo,
            delay = delay
        )

        // Each pass restarts itself until stopping is requested. With a width of 400, passes
        // alternate between 475 and -75.
        widthTwo.onComplete {
            // Swap the offsets so the next pass slides the other way
            val offset = slideDistance
            slideDistance = hiddenOffset
            hiddenOffset = offset
            if (!needsToStopAnimating) {
                startAnimations()
            }
        }

        AnimationGroup(
            animations = arrayOf(widthOne, widthTwo)
        )
    }

    private fun startTimers() {

        // The 10 s timer shows the message. The 30 s timer stops the slide loop.
        shortTimer = TimerProvider.createTimer(10.0f, false)
        shortTimer?.setCallback(::onShortTimerFinished)
        shortTimer?.start()

        longTimer = TimerProvider.createTimer(30.0f, false)
        longTimer?.setCallback(::onLongTimerFinished)
        longTimer?.start()
    }

    private fun onShortTimerFinished(timer: SimpleTimer) {

        Handler(Looper.getMainLooper()).post(Runnable {

            onMessageTimer()

        })

    }

    private fun onLongTimerFinished(timer: SimpleTimer) {

        Handler(Looper.getMainLooper()).post({

            setNeedsToStopAnimating(true)

        })
    }

    private fun finishLoading() {
        shortTimer?.stop()
        longTimer?.stop()

        // This is cleared so the next child update starts the slide again. Setting renderMessage
        // there triggers the spin animation.
        animationStarted = false
        setRenderMessage(true)
        setNeedsToStopAnimating(true)

        GlobalState.current?.editBetsModule?.let { module: EditBetsModule ->
            module.setLayoutType(LayoutType.Skeleton)
        }
    }

    private fun onMessageTimer() {
        setRenderMessage(true)

        GlobalState.current?.editBetsModule?.let { module: EditBetsModule ->
            module.setLayoutType(LayoutType.Skeleton)
        }
    }

    private fun hideRefreshSpinner() {

        val duration = 0.2f

        val animation = tween(
            setter = { topBar.y = it },
            start = { 0f },
            end = { 46f },
            duration = duration
        )

        // resetAll runs only after the bars are back at 46.
        animation.onFinish(::resetAll)
    }

    private fun refreshRequested() {
        delegate?.onRefresh()

        hideRefreshSpinner()
    }

}
