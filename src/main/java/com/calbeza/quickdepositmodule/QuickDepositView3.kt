/*
 * A tappable bar that shows a deposit label over an animated colour background, with a border that
 * spins while a deposit or a net-deposit-increase request is waiting. A tap fades the border in at
 * full size and moves the background to another colour; in increase mode it sends one network
 * request, otherwise it asks the delegate whether the deposit can be cancelled before spinning.
 * The spin repeats every two seconds until responseReceived is set, either by the request's
 * response or by markResponseReceived. The border then grows to full size, an arrow icon is added,
 * and one second later the delegate is told the outcome. showDepositValue and resetState return
 * the view to idle.
 */
package com.calbeza.quickdepositmodule

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.QuartEasing
import com.calbeza.gen6.ui.RoundedOutlineProvider
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.defaultEase
import com.calbeza.gen6.util.Haptics
import com.calbeza.gen6.util.ModuleId
import logging.LogLevel
import app.theme.ThemePresets

/**
 * The delegate is asked isCancellable on a quick-deposit tap and gets exactly one of onPopupClosed
 * or onTimeout from completeDeposit.
 */
open class QuickDepositView3(context: Context, var delegate: QuickDepositListener) : ComponentView(context) {
    /**
     * Set only by createArrowIcon and cleared by resetState; while set, onChildrenUpdate positions
     * it beside the label text.
     */
    private var attachedView: ArrowIconView? = null

    /**
     * Kept so updateBackgroundColor can cancel a colour tween that is still running before it
     * starts the next one.
     */
    private var colorAnimation: Tween? = null

    /**
     * Replaced on every turn of the spinner loop, so it only refers to the latest turn.
     */
    private var spinAnimation: Tween? = null

    // Text Label
    var label: SimpleView = SimpleView(context)

    // Colored Background
    var background: ColorBackground = ColorBackground(context)

    // Border
    var border: BorderView = BorderView(context)

    // Value for the Onscreen Text
    var depositValue: String = ""
        set(value) {
            field = value
            requestChildUpdate()
        }

    // Is deposit still being processed
    internal var inProgress: Boolean = false

    // Set once the deposit has finished or the server has answered the request
    private var responseReceived: Boolean = false

    // Quick Deposit set up for increasing net deposit?
    var increaseNetDepositActive: Boolean = false

    /**
     * A single loader whose callbacks are reassigned on each request.
     */
    private val netClient = HttpLoader()

    // Whether a current request is in progress
    private var requestPending: Boolean = false

    override var tapHandler: ((Tap) -> Unit)? = {
        if(!inProgress) {
            // Resets the border to the full view size with alpha 0, so the tween below fades it in
            // over 0.2 s.
            border.setSize(width, height)

            createTween({ border.alpha = it }, { 0f }, { 1f }, 0.2f, QuartEasing.easeInOutFunction)
            background.targetColor = ThemePresets.PresetMoss2

            // Increase Net Deposit state
            if(increaseNetDepositActive) {
                if(!requestPending) {
                    requestPending = true
                    requestDepositIncrease()
                    requestChildUpdate()
                    updateBackgroundColor()
                    startSpinner()
                }
            }
            // Quick Deposit
            else {
                // A deposit that cannot be cancelled only changes colour: there is no spinner and
                // inProgress stays false.
                if(!delegate.isCancellable()) {
                    updateBackgroundColor()
                } else {
                    requestChildUpdate()
                    updateBackgroundColor()
                    startSpinner()
                    inProgress = true
                }
            }
        }
    }

    /** Adds the arrow icon, then completes the deposit after a second **/
    private fun createArrowIcon()
    {
        val icon = ArrowIconView(context)
        addChild(icon)
        attachedView = icon
        requestChildUpdate()
        startPulse()
        // The delegate is notified one second after the icon appears.
        after(1f) { completeDeposit() }
    }

    private fun completeDeposit() {
        // The quick-deposit path never sets requestPending, so it always ends in onTimeout;
        // onPopupClosed is reached only after an increase request.
        if(requestPending) {
            requestPending = false
            inProgress = true
            delegate.onPopupClosed()
        }
        else
            delegate.onTimeout()
        // Clearing the flag lets onChildrenUpdate take over the border layout again.
        responseReceived = false
    }

    private fun startPulse() {
        // The haptic plays 0.2 s after the icon is added.
        after(0.2f) { Haptics.playSuccess(this) }
    }

    private fun requestDepositIncrease() {
        // Any response body ends the spinner loop. An error is logged, clears the pending request
        // and resets the view.
        netClient.bytesCallback = { responseReceived = true }
        netClient.errorMessageCallback = {
            GlobalState.logger.log("Failed To Update /balancedataapi/canrequestnetdepositincrease", LogLevel.ERROR, mapOf("Error" to it))
            requestPending = false
            showDepositValue(label.text)
        }
        netClient.executeRequest(
            "${GlobalState.getBaseUrl()}/balancedataapi/requestnetdepositincrease",
            HttpLoader.RequestOptions()
        )
    }

    open fun resetState() {
        // Both tweens are halted (Tween.start) before the fields below are reset, so neither keeps
        // writing to the views.
        spinAnimation?.start()
        colorAnimation?.start()
        border.visible = false
        attachedView?.onLayoutPass()
        attachedView = null
        responseReceived = false
        // Label format and background colour go back to their idle values, which showDepositValue
        // may then override.
        label.textFormat = QuickDepositView2.labelTextFormat
        background.targetColor = ThemePresets.PresetPewter1
        updateBackgroundColor()
        requestChildUpdate()
    }

    /** Spins the border once; keeps spinning until a response has been received **/
    private fun startSpinner() {
        // Each turn goes from 0 to 360 degrees in 2 s; a response that arrives 3 s after the tap
        // is only acted on when the second turn ends, at 4 s.
        val tween = createTween({ border.rotation = it }, { 0f }, { 360f }, 2f, defaultEase)
        tween.onComplete { onSpinComplete() }
        spinAnimation = tween
    }

    private fun onSpinComplete() {
        if(!responseReceived) {
            startSpinner()
        } else {
            background.targetColor = ThemePresets.PresetPewter1
            // The border moves to the origin, then grows in width and then height over 0.1 s each
            // to the full view size; responseReceived is now true, so layout passes leave these
            // values alone.
            border.x = 0f
            border.y = 0f
            createTween({ border.width = it }, { border.width }, { width }, 0.1f, defaultEase)
                .then { createTween({ border.height = it }, { border.height }, { height }, 0.1f, defaultEase) }
                .onComplete { createArrowIcon() }
        }
    }

    open fun showDepositValue(increaseNetDepositText: String?) {
        // resetState runs first so the caption format set below is not overwritten.
        resetState()
        this.inProgress = false
        if(increaseNetDepositText != null) {
            increaseNetDepositActive = true
            label.textFormat = QuickDepositView2.captionTextFormat
            label.text = increaseNetDepositText
        } else {
            increaseNetDepositActive = false
        }
    }

    open fun updateBackgroundColor() {
        // The colour is captured before the old tween is cancelled, so the new tween starts from
        // wherever the old one stopped.
        val currentColor = background.currentColor
        colorAnimation?.cancel()
        val targetColor = background.targetColor

        // Interpolates between the current and target colours as the value runs from 1 to 0
        colorAnimation = createTween({
            background.currentColor = Color2.interpolate(currentColor, targetColor, it)
            background.markGraphicsInvalidated()
        }, { 1f }, { 0f }, 0.2f, QuartEasing.easeInOutFunction)
    }

    fun markResponseReceived() {
        responseReceived = true
    }

    override fun onLayoutChildren() {
        /** Listen for Quick Deposit being triggered **/
        if(depositValue.isNotEmpty()) {
            // The label's formatter adds depositValue after each incoming value, separated by a
            // space.
            label.subscribe("deposit", ModuleId.QuickDepositModule) { "$it $depositValue" }

            border.visible = false

            // This guard stops every layout pass from restarting the colour tween.
            if(background.targetColor != ThemePresets.PresetPewter1) {
                background.targetColor = ThemePresets.PresetPewter1
                updateBackgroundColor()
            }
        } else {
            label.unsubscribe("deposit", ModuleId.QuickDepositModule)
        }
    }

    override fun onFirstAttach() {
        // Add child display views for border and background
        border.visible = false
        addChild(border)
        addChild(background)

        label.textFormat = QuickDepositView2.labelTextFormat
        percentWidth = ScreenMetrics.fullWidth
        // The bar has a fixed height of 45 and the full screen width.
        height = 45f
        addChild(label)
    }

    override fun onChildrenUpdate() {
        label.width = width
        label.height = height

        background.width = width
        background.height = height

        // While waiting, the border is half the view's size and rotates about the view's centre.
        // Example: in a 400×45 view it is 200×22.5 at (200, 11.25), with pivot (0, 11.25), so it
        // turns around (200, 22.5).
        if(!responseReceived){
            border.pivotX = 0f
            border.pivotY = height / 4f

            border.width = width / 2f
            border.height = height / 2f
            border.x = width / 2f
            border.y = border.height / 2f
        }

        ComponentView.alignment.centerHorizontally(this, label)
        ComponentView.alignment.centerVertically(this, label)

        attachedView?.let {
            ComponentView.alignment.centerHorizontally(this, it)
            ComponentView.alignment.centerVertically(this, it)
            // The icon sits 7 units past the right end of the centred text. Example: with label.x
            // 0, width 400 and text width 100, x = 250 + 7 = 257.
            it.x = label.x + ((width + label.getTextStyle().width) / 2f + 7f)
        }
    }

    /**
     * Paints currentColor; targetColor is only the goal that updateBackgroundColor animates
     * toward.
     */
    class ColorBackground(context: Context) : ComponentView(context) {
        var drawingRect: ScaledRect = ScaledRect(1f, 1f, 0f, 0f)

        var currentColor: Color2 = ThemePresets.PresetPewter1

        var targetColor: Color2 = ThemePresets.PresetMoss2

        override fun onFirstAttach() {
            markTransparent()
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            // The fill rectangle is offset by 1 and is 2 smaller than the view in each dimension.
            drawingRect.setScaledBounds(1f, 1f, width - 2f, height - 2f)
            graphics.fillRect(drawingRect, currentColor)
        }
    }

    class BorderView(context: Context) : ComponentView(context) {
        private var color: Color2 = ThemePresets.PresetSlate3

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.fillRect(rect, color)
        }

        fun setSize(width: Float, height: Float) {
            rotation = 0f
            // Alpha starts at 0 so callers can fade the border in.
            alpha = 0f
            visible = true
            x = 0f
            y = 0f
            this.width = width
            this.height = height
        }

        fun setColor(color: Color2) {
            this.color = color
            markGraphicsInvalidated()
        }
    }

    class ArrowIconView(context: Context) : ComponentView(context) {

        /**
         * Three points joined by two strokes in a 16×12 box.
         */
        private val points = listOf(Point2(0f, 6f), Point2(5f, 11.5f), Point2(16f, 0f))

        private val clipProvider = RoundedOutlineProvider()

        override fun onFirstAttach() {
            this.width = 16f
            this.height = 12f

            markTransparent()

            clipProvider.left = 0f
            clipProvider.width = width
            clipProvider.height = height
            outlineProvider = clipProvider
            clipToOutline = true

            // Reveals the icon by widening its clip outline
            createTween({
                clipProvider.left = it
                outlineProvider = clipProvider
            }, { width }, { 0f }, 0.5f, Easing.easeInOutFunction)
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            // This method draws "arrow" graphics.
            graphics.drawStrokeLine(ThemePresets.PresetOrchid0, 1f, points[0], points[1])
            graphics.drawStrokeLine(ThemePresets.PresetOrchid0, 1f, points[1], points[2])
        }
    }
}
