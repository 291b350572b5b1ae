/*
 * Shows a floating panel built from a DialogueUIPayload: a title, one or two text rows per breach,
 * and a closing label that counts down. On first attach it stacks these rows, grows its height in
 * once layout has run, makes itself draggable and starts a CountdownTimer. Each timer tick
 * rewrites the closing label through secondsLeft. When the timer finishes, the view tells its
 * DialogueDelegate, and animateOut shrinks and detaches it. Its width follows viewport metrics
 * from UiState, capped at 450 and centred.
 */
package com.calbeza.mainmodule

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterOnce
import com.calbeza.gen6.util.CountdownTimer
import app.theme.ThemePresets
import kotlin.math.abs
import kotlin.math.ceil

class DialogueView(context: Context) : LayoutView(context) {

    // Lets the dialogue be dragged around, kept inside its superview
    class DialogueDragListener(val dialog: ComponentView) : View.OnTouchListener {
        /**
         * Set to the finger's offset within the dialogue on each touch down; while null, moves are consumed without
         * moving the dialogue.
         */
        var dragOffset: Point2? = Point2(0f, 0f)

        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            // Touch listeners are expected to call performClick so accessibility click handling
            // still fires.
            v?.performClick()
            // A dialogue with no superview leaves the event unconsumed, since there is nothing to
            // clamp against.
            val parent = dialog.superview ?: return false
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> dragOffset = Point2(event!!.rawX / ComponentView.scale2 - dialog.x, event!!.rawY / ComponentView.scale2 - dialog.y)
                MotionEvent.ACTION_MOVE -> {
                    if (dragOffset == null) return true
                    var minX = 0f
                    // minX is half the gap between the viewport width and the dialogue width, the
                    // same margin relayoutWidth uses to centre it; it starts at 0.
                    UiState.registerObserver { h -> minX = (h.width - dialog.width) / 2 }
                    // Finger position less the grab offset: rawX 300, scale 2, offset 100 gives 50.
                    val evX = event!!.rawX / ComponentView.scale2 - (dragOffset?.x ?: 0f)
                    // Vertically the finger holds the dialogue's middle, so dragOffset.y is not
                    // used.
                    val evY = event!!.rawY / ComponentView.scale2 - (dialog.height / 2)
                    val leftBoundX = minX
                    // The right bound mirrors the left margin, and the bottom bound keeps the
                    // whole dialogue inside the parent.
                    val rightBoundX = parent.width - minX - dialog.width
                    val topBoundY = 0f
                    val bottomBoundY = parent.height - dialog.height

                    when {
                        evX < leftBoundX -> dialog.setX(leftBoundX)
                        evX > rightBoundX -> dialog.setX(rightBoundX)
                        else -> dialog.setX(evX)
                    }
                    when {
                        evY < topBoundY -> dialog.setY(topBoundY)
                        evY > bottomBoundY -> dialog.setY(bottomBoundY)
                        else -> dialog.setY(evY)
                    }
                }
            }
            // Every other action, including ACTION_UP, is consumed so touches do not fall through
            // to views behind.
            return true
        }
    }


    companion object {
        const val rowMinHeight = 50

        /**
         * The title row uses the bold 14 pt style; the body styles are 13 pt, bold when a caption
         * follows.
         */
        val titleStyle = TextStyle(FontCache.DefaultBold(14f), ThemePresets.PresetCobalt0, Gravity.center)
        val bodyStyle = TextStyle(FontCache.Default(13f), ThemePresets.PresetSilver0, Gravity.center)
        val boldBodyStyle = TextStyle(FontCache.DefaultBold(13f), ThemePresets.PresetSilver0, Gravity.center)

        /**
         * Captions sit under a bold body row, and the clay-coloured closing style is used for the
         * countdown label.
         */
        val captionStyle = TextStyle(FontCache.Default(11f), ThemePresets.PresetSilver0, Gravity.center)
        val closingStyle = TextStyle(FontCache.Default(11f), ThemePresets.PresetClay0, Gravity.center)
    }

    /**
     * The countdown label; its text is rewritten by every assignment to secondsLeft.
     */
    var closing = AutosizeTextView(context)
    /**
     * Holds the timer started by startCountdown, so the running timer stays reachable from the
     * view.
     */
    var removalTimer: CountdownTimer? = null
    var payload: DialogueUIPayload? = null
    var delegate: DialogueDelegate? = null
    private var secondsLeft = 15f
        set(value) {
            // The label text is set before the field. With closingIn "Closing in {0}" and 15f it
            // becomes "Closing in 15.0", and it becomes null when there is no payload or
            // closingIn.
            closing.text = payload?.closingIn?.replace("{0}", "$value")
            field = value
        }

    private fun animateIn() {
        // The laid-out height is captured first because the next line overwrites it, and the
        // tween's end value reads this saved value.
        val laidOut = height
        height = 1f
        // Height is set to 1 before tweening, then grows from 0 to the laid-out height over 0.2 s.
        createTween({ height = it }, { 0f }, { laidOut }, 0.2f, Easing.easeInFunction)
    }

    fun animateOut() {
        // Shrinks from the current height to 0 over 0.2 s, and only then unregisters from UiState
        // and removes itself from its parent.
        createTween({ height = it }, { height }, { 0f }, 0.2f, Easing.easeInFunction).onComplete {
            UiState.unregisterObserver(this)
            removeFromParent()
        }

    }

    override fun onFirstAttach() {
        // Without a payload nothing is built, so payload must be set before the view is first
        // attached.
        val data = this.payload ?: return
        layout = verticalStack(5f, 5f, 10f, 5f).withAfterOnce {
            animateIn()
            // Clearing postLayout keeps the grow-in animation from running again on later layouts.
            postLayout = null
        }

        markTransparent()

        val title = AutosizeTextView(context)
        title.textFormat = titleStyle
        title.text = data.title
        title.height = 20f
        title.percentWidth = ScreenMetrics.fullWidth
        addChild(title)

        // A breach with both texts gets a bold row plus a caption. One with only bodyText1 gets a
        // regular body row, and one without bodyText1 adds nothing.
        data.breaches.forEach { breach ->
            val body1Str = breach.bodyText1
            val body2Str = breach.bodyText2

            if (body2Str != null && body1Str != null) {
                val body1 = AutosizeTextView(context)
                body1.textFormat = boldBodyStyle
                body1.text = body1Str
                body1.height = 19f
                body1.percentWidth = ScreenMetrics.fullWidth
                addChild(body1)

                val body2 = AutosizeTextView(context)
                body2.textFormat = captionStyle
                body2.text = body2Str
                body2.height = 17f
                body2.percentWidth = ScreenMetrics.fullWidth
                addChild(body2)
            }else if(body1Str != null){
                val body1 = AutosizeTextView(context)
                body1.textFormat = bodyStyle
                body1.text = body1Str
                body1.height = 19f
                body1.percentWidth = ScreenMetrics.fullWidth
                addChild(body1)
            }
        }

        // This fills the label right away; startCountdown assigns the same start value again.
        secondsLeft = data.countdownStartInSeconds
        closing.textFormat = closingStyle
        closing.percentWidth = ScreenMetrics.fullWidth
        closing.height = 17f
        // The closing label is added last, so it sits under every breach row.
        addChild(closing)

        // The listener is set on the whole dialogue, so a drag can begin anywhere on it.
        setOnTouchListener(DialogueDragListener(this))

        startCountdown()
    }

    private fun startCountdown() {

        val payload = this.payload ?: return
        val countdownStartInSeconds = payload.countdownStartInSeconds
        this.secondsLeft = countdownStartInSeconds.toFloat()

        val timer = CountdownTimer(countdownStartInSeconds.toFloat(), false)

        // Both callbacks post to the main looper before touching the view, since Android views
        // must be changed on the main thread.
        timer.onFinished = {
            Handler(Looper.getMainLooper()).post {
                finishCountdown(timer)
            }
        }

        timer.onTick = {
            Handler(Looper.getMainLooper()).post {

                // Rounded up to whole seconds: 14,500 ms shows 15, not 14.
                secondsLeft = ceil(it.remainingMillis.toDouble() / 1000).toFloat()

            }
        }
        timer.start()
        this.removalTimer = timer
    }

    /**
     * Width and x follow viewport metrics through a UiState observer before the base class handles
     * the child update.
     */
    override fun onChildrenUpdate() {
        UiState.registerObserver { h ->
                relayoutWidth(h)
            }

        super.onChildrenUpdate()
    }

    /**
     * This shows 0 and notifies the delegate, but does not remove the view; removal is left to the
     * delegate.
     */
    private fun finishCountdown(rem: CountdownTimer) {
        rem.stop()
        secondsLeft = 0f
        delegate?.onDialogueClosed(this)
    }

    private fun relayoutWidth(h: ViewportMetrics) {
        // A 600-wide viewport gives width 450 and x 75; a 400-wide one gives 380 and x 10.
        width = if(h.width >= 470) 450f else h.width - 20
        x = (h.width - width) / 2
    }
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // The dialogue's only background is this pale-sky rounded rectangle filling its rect.
        graphics.drawRoundedRect(rect, ThemePresets.PresetSkyPale0, 2f)
    }
}
