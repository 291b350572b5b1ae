/*
 * Builds a header bar where holding a slider down for one second sends a suspend request for the
 * customer account, then opens a dialog whose only button logs the user out. HoldSuspendBar lays
 * out a hidden keep-hold prompt and a row that holds the HoldSlider, and gives the slider both its
 * TopicStem and the prompt to reveal when pressed. The stem's data supplies the colour rules, the
 * label, the suspend path and the dialog's title and body. On touch-down the slider highlights its
 * track and starts a fill tween and a one-second CountdownTimer; releasing cancels both. The HTTP
 * call goes out only if the timer finishes while the slider is still pressed, and its success and
 * failure callbacks both log and open the same dialog.
 */
package com.calbeza.headermodule.regulatoryheader

import android.content.Context
import android.view.MotionEvent
import app.modal.MLKey
import app.modal.ModalDialog
import app.theme.ThemePresets
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterCallback
import com.calbeza.gen6.util.CountdownTimer
import com.calbeza.gen6.util.Haptics
import com.calbeza.gen6.util.ModuleId
import com.calbeza.loginmodule.SessionManager
import logfields.LogFieldFactory
import logging.EntryType
import logging.LogLevel

/** Header bar pairing the keep-hold prompt with a slider that suspends the customer account when held. */
class HoldSuspendBar(context: Context) : LayoutView(context), StemObserver {

    override var stem: TopicStem? = null
        set(value) {
            // The bar is removed from the old stem before the new one is stored, so it stays
            // registered as a delegate with at most one stem.
            field?.removeDelegate(this)
            field = value
            value?.addDelegate(this)
        }

    /** The "keephold" prompt with its chevron, shown once the slider is pressed. */
    private val keepHoldPanel: KeepHoldPanel
    /** The slider that triggers the suspension. */
    private val holdSlider: HoldSlider

    init {
        val panel = KeepHoldPanel(context)
        keepHoldPanel = panel
        // The panel is passed in as holdButton, so the slider can reveal this prompt, which starts
        // at alpha 0, when it is pressed.
        holdSlider = HoldSlider(context, holdButton = panel)
    }

    override fun onFirstAttach() {
        height = 44f
        // With no stem at first attach, the bar keeps its 44-point height but gets no layout and
        // no children, and a stem assigned later does not build them.
        val currentStem = stem ?: return

        // After each layout pass, keep the bar 62 points in from the right edge of its parent.
        val fillLayout = withAfterCallback(horizontalFill(17f)) {
            val bar = this@HoldSuspendBar
            val parent = bar.superview as? ComponentView
            if (parent != null) {
                // For a 400-wide parent and a 250-wide bar, x becomes 400 - 250 - 62 = 88, which
                // puts the bar's right edge at 338.
                bar.x = parent.width - bar.width - 62f
            }
        }
        layout = fillLayout

        keepHoldPanel.alpha = 0f
        addChild(keepHoldPanel)

        // Inner row holding only the slider.
        val sliderRow = LayoutView(context)
        sliderRow.height = height
        addChild(sliderRow)

        // The slider gets the stem before it is added, because its own first attach reads the
        // style rules and label key from it, and its hold timer later reads the suspend path.
        holdSlider.stem = currentStem
        holdSlider.height = height
        sliderRow.addChild(holdSlider)
        ComponentView.alignment.centerVertically(sliderRow, holdSlider)
    }

    fun refresh() {
    }

    /** Slider that suspends the customer account once it has been held down for a second. */
    class HoldSlider(context: Context, val holdButton: ComponentView) : LayoutView(context), StemObserver {

        override var stem: TopicStem? = null
            set(value) {
                // Assigning the same stem again returns early, so the slider is not removed and
                // then added back as a delegate of that stem.
                if (field == value) {
                    return
                }
                field?.removeDelegate(this)
                field = value
                value?.addDelegate(this)
            }

        private val label: HoldSliderLabel
        private val track: HoldSliderTrack
        private val fill: HoldSliderFill

        private var pressAnimation: Tween? = null
        private var holdTimer: CountdownTimer? = null
        private var pressed: Boolean = false

        private var styleSet: HeaderStyleSet

        /**
         * For a width of 120, the track becomes 120 wide and the fill 120 wide at x = -120, one
         * full width left of the track. The enclosing row is also resized to 120 and laid out
         * again.
         */
        override var width: Float = 0f
            set(value) {
                if (field == value) {
                    return
                }
                field = value
                track.width = value
                track.markGraphicsInvalidated()
                fill.width = field
                // The fill is parked here and again on release, and the press tween moves it from
                // this position.
                fill.x = -field
                fill.markGraphicsInvalidated()
                // When there is no superview yet, only the track and fill are updated.
                val parent = superview as? ComponentView ?: return
                parent.width = field
                updateLayout()
            }

        override var height: Float = 0f
            set(value) {
                if (field == value) {
                    return
                }
                field = value
                track.markGraphicsInvalidated()
                fill.markGraphicsInvalidated()
                // The child-update request leads to onChildrenUpdate, which copies the new height
                // onto the track and the fill.
                requestChildUpdate()
                val parent = superview as? ComponentView ?: return
                ComponentView.alignment.centerVertically(parent, this)
            }

        init {
            label = HoldSliderLabel(context)
            track = HoldSliderTrack(context)
            fill = HoldSliderFill(context)

            styleSet = HeaderStyleSet()
        }

        override fun onFirstAttach() {
            // This goes through the height setter above, so the track and fill are resized on the
            // next child update.
            height = 27f

            // A missing stem or rules string gives the default HeaderStyleSet.
            styleSet = parseStyleRules(stem?.stemData?.getString(ComponentRegistry.styleRulesKey()))

            // The track shows the resting and pressed colours; the fill slides across it while held.
            track.backgroundColour = styleSet.transparentColor
            track.pressedColour = styleSet.alternateColor
            addChild(track)
            fill.setColour(styleSet.translucentColor)
            addChild(fill)

            val fillLayout = verticalStack(0f, 6f, 8f, 6f)
            layout = fillLayout
            // The label key comes from the stem, with an empty key if absent. Each time text
            // arrives the slider lays out again, and the text passes through unchanged.
            label.subscribe(stem?.stemData?.getString(ComponentRegistry.labelKey()) ?: "", ModuleId.HeaderModule) { text ->
                updateLayout()
                text
            }
            // updateColour is called before the label is added, and the label keeps that colour so
            // its own first attach builds the text style with it.
            label.updateColour(styleSet.baseColor)
            addChild(label)
        }

        fun refresh() {
        }

        override fun onChildrenUpdate() {
            super.onChildrenUpdate()
            val renderHeight = height
            track.height = renderHeight
            fill.height = renderHeight
            // Track and fill are pinned to the top and match the slider's height. Their x
            // positions are set by the width setter and the touch handling, not here.
            fill.y = 0f
        }

        /** Pressing starts the fill animation and a one-second hold timer; releasing resets both. */
        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Masking with ACTION_MASK drops the pointer-index bits, so multi-touch variants still
            // compare equal to the plain action codes.
            when (event.action.and(MotionEvent.ACTION_MASK)) {
                MotionEvent.ACTION_DOWN -> {
                    // A second DOWN during a hold is ignored, so a second tween and timer are
                    // never started on top of the running ones.
                    if (pressed) {
                        return true
                    }

                    holdButton.alpha = 1f
                    track.highlighted = true
                    label.visible = false
                    // The tween drives fill.x through moveFillTo, starting from the parked -width
                    // position, with ease-in timing.
                    pressAnimation = createTween(::moveFillTo, { -width }, { 1f }, 1f, Easing.easeInFunction)
                    pressed = true
                    // The timer runs for one second, and its finish callback is the only route to
                    // the suspend request.
                    holdTimer = CountdownTimer(1f).also { timer ->
                        timer.onFinished = { onHoldTimerFired() }
                    }
                    holdTimer?.start()
                }

                // CANCEL is handled like UP, so a gesture the system interrupts also clears the
                // highlight, the tween and the timer.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    track.highlighted = false
                    pressAnimation?.cancel()
                    // Snap the fill back for the next press.
                    fill.x = -width
                    pressed = false
                    // Stopping and dropping the timer here means releasing before one second has
                    // passed sends no request.
                    holdTimer?.stop()
                    holdTimer = null
                }
            }

            // Every touch event is consumed, including unhandled actions. This keeps UP and CANCEL
            // arriving here, and performClick runs once per gesture, on UP, for accessibility.
            if (event.action.and(MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                super.performClick()
            }
            return true
        }

        override fun performClick(): Boolean {
            // The result of super.performClick is ignored, and a click is always reported as
            // handled.
            super.performClick()
            return true
        }

        private fun moveFillTo(value: Float) {
            fill.x = value
        }

        /** Runs when the hold timer completes: requests the suspension while the slider is still held. */
        private fun onHoldTimerFired() {
            // This guard covers a timer callback that arrives after release has already cleared
            // pressed.
            if (!pressed) {
                return
            }

            // Nothing to call without a suspend path from the stem.
            val suspendPath = stem?.stemData?.getString(ComponentRegistry.suspendUrlKey()) ?: return

            HttpLoader().apply {
                bytesCallback = ::onSuspendSucceeded
                errorMessageCallback = ::onSuspendFailed
                // The suspend path is appended to the base URL exactly as stored, with no
                // separator added, and the request uses default RequestOptions.
                executeRequest(GlobalState.getBaseUrl() + suspendPath, HttpLoader.RequestOptions())
            }

            // The long-press haptic plays when the request is sent, not when it completes.
            Haptics.playLongPress(this)

            // The suspend call has fired; the timer is not needed any more.
            holdTimer?.stop()
            holdTimer = null
        }

        /**
         * The response bytes are not read; only reaching this callback matters.
         */
        fun onSuspendSucceeded(@Suppress("UNUSED_PARAMETER") data: ByteArray) {
            GlobalState.logger.log(
                "Suspended customer account",
                LogLevel.INFO,
                entryType = EntryType.USER_ACTION_ENTRY
            )
            showSuspendDialog()
        }

        /**
         * The error text goes into the log as an "Error" field. The user then sees the same dialog
         * as on success.
         */
        private fun onSuspendFailed(error: String) {
            GlobalState.logger.log(
                "Failed to suspend customer account",
                LogLevel.ERROR,
                LogFieldFactory.create("Error", error)
            )
            showSuspendDialog()
        }

        /** Builds the suspension dialog from the stem's title and body keys and shows it. */
        private fun showSuspendDialog() {
            val ctx = context
            // Missing title or body keys become empty-string keys rather than stopping the dialog.
            val title = MLKey(stem?.stemData?.getString(ComponentRegistry.titleKey()) ?: "",
                ModuleId.HeaderModule
            )

            val body = MLKey(stem?.stemData?.getString(ComponentRegistry.bodyKey()) ?: "",
                ModuleId.HeaderModule
            )

            val dialog = ModalDialog(ctx, title, body)

            // The single "continue" button logs the session out, whichever callback opened the
            // dialog.
            dialog.addButton(MLKey("continue", ModuleId.HeaderModule),
                action = { SessionManager.instance.logout() }
            )

            dialog.show()
        }

        /**
         * Parses four caret-separated `hex/alpha` colour entries; any other number of entries
         * yields the default styles.
         */
        private fun parseStyleRules(styleRules: String?): HeaderStyleSet {
            val streamStylesSet = HeaderStyleSet()
            if (styleRules == null) {
                return streamStylesSet
            }

            // For example, 112233/0.5^445566/1^778899/0.25^AABBCC/1 splits into four groups. The
            // first becomes transparentColor with hex 0x112233 and alpha 0.5, and the last becomes
            // baseColor.
            val styleRuleGroups = styleRules.split("^")
            // Three or five groups return the full default set, never a partly parsed one.
            if (styleRuleGroups.size != 4) {
                return streamStylesSet
            }

            // A group without "/" throws at it[1], and non-hex or non-numeric text throws from
            // toInt or toFloat. Nothing here catches either.
            styleRuleGroups[0]            // hidden
                .split("/")
                .let {
                    streamStylesSet.transparentColor = Color2(
                        hex = it[0].toInt(16),
                        alpha = it[1].toFloat()
                    )
                }

            styleRuleGroups[1]             // dimmed
                .split("/")
                .let {
                    streamStylesSet.translucentColor = Color2(
                        hex = it[0].toInt(16),
                        alpha = it[1].toFloat()
                    )
                }

            styleRuleGroups[2]              // accent
                .split("/")
                .let {
                    streamStylesSet.alternateColor = Color2(
                        hex = it[0].toInt(16),
                        alpha = it[1].toFloat()
                    )
                }

            styleRuleGroups[3]              // visible
                .split("/")
                .let {
                    streamStylesSet.baseColor = Color2(
                        hex = it[0].toInt(16),
                        alpha = it[1].toFloat()
                    )
                }

            return streamStylesSet
        }

        /** Centred bold label of the slider. */
        class HoldSliderLabel(context: Context) : AttributedTextField(context) {
            /**
             * Storing the colour lets a colour set before attach survive into the text style built
             * in onFirstAttach.
             */
            var colour: Color2 = ThemePresets.PresetWhite0Fourth
                private set

            override fun onFirstAttach() {
                // This is set before the base first-attach runs, so the label sizes its height to
                // the text from the start.
                autosizeToTextHeight = true

                super.onFirstAttach()

                textFormat = (
                    TextStyle(
                        font = FontCache.DefaultBold(11f),
                        color = colour,
                        alignment = Gravity.center
                    )
                )

                width = 120f
            }

            fun updateColour(colour: Color2) {
                this.colour = colour
                // The whole style is rebuilt because only the colour changes, and font and
                // alignment must match the style set at attach.
                textFormat = (
                    TextStyle(
                        font = FontCache.DefaultBold(11f),
                        color = colour,
                        alignment = Gravity.center
                    )
                )
            }
        }
    }

    /** Rounded background of the slider, drawn in its pressed colour while held. */
    class HoldSliderTrack(context: Context) : ComponentView(context) {
        var backgroundColour: Color2 = ThemePresets.PresetWhite0Fourth
            set(value) {
                field = value
                // Each colour change invalidates the graphics, so the next draw picks up the new
                // colour without a separate call.
                markGraphicsInvalidated()
            }

        var pressedColour: Color2 = ThemePresets.PresetWhite0Fourth
            set(value) {
                field = value
                markGraphicsInvalidated()
            }

        var highlighted: Boolean = (false)
            set(value) {
                field = value
                markGraphicsInvalidated()
            }

        // Sized and placed by the slider rather than by its layout.
        override fun onFirstAttach() {
            validateGraphics()
            // Track and fill are left out of the vertical stack, so the stack positions only the
            // label. The slider's setters size the track and fill.
            includeInLayout = (false)
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            // highlighted is switched on by touch-down and off by release, so the track shows
            // pressedColour only during a hold.
            if (highlighted) {
                graphics.drawRoundedRect(rect, pressedColour, cornerRadius = 2f)
            } else {
                graphics.drawRoundedRect(rect, backgroundColour, cornerRadius = 2f)
            }
        }
    }

    /** The "keephold" prompt followed by a small chevron. */
    class KeepHoldPanel(context: Context) : LayoutView(context) {
        private val label: AttributedTextField
        private val chevrons: KeepHoldChevrons

        init {
            label = AttributedTextField(context)
            chevrons = KeepHoldChevrons(context)
        }

        override fun onFirstAttach() {
            // The label and the chevron sit side by side with 5 points between them.
            layout = horizontalFill(5f)
            height = 44f

            // The text is requested under the HeaderModule id, and the transform returns it
            // unchanged.
            label.subscribe("keephold", ModuleId.HeaderModule) { it }
            addChild(label)
            addChild(chevrons)
        }

        override fun onChildrenUpdate() {
            // The sizes are set before super.onChildrenUpdate, so the layout pass places a
            // 130-wide label and a 6-wide chevron at the panel's full height.
            label.textFormat = (
                TextStyle(
                    font = FontCache.DefaultBold(11f),
                    color = ThemePresets.PresetBlack15,
                    alignment = Gravity.right
                )
            )
            label.height = height
            label.width = 130f
            chevrons.height = height
            chevrons.width = 6f

            super.onChildrenUpdate()
        }

        /** A single right-pointing chevron drawn as two lines meeting at its tip. */
        class KeepHoldChevrons(context: Context) : ComponentView(context) {
            /** Upper end of the chevron. */
            private val topArm = Point2(x = 1f, y = 19f)

            /** Right-hand point where both lines meet. */
            private val tip = Point2(x = 6f, y = 23f)

            /** Lower end of the chevron. */
            private val bottomArm = Point2(x = 1f, y = 27f)

            /**
             * The points span x 1 to 6, which fits the 6-point width the panel assigns. They run
             * from y 19 to y 27, with the tip at 23, halfway between.
             */
            override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
                graphics.drawStrokeLine(ThemePresets.PresetBlack15, 1f, topArm, tip)
                graphics.drawStrokeLine(ThemePresets.PresetBlack15, 1f, tip, bottomArm)
            }
        }
    }

    /** Filled overlay that slides across the track while the slider is held. */
    class HoldSliderFill(context: Context) : ComponentView(context) {
        var backgroundColour: Color2 = ThemePresets.PresetWhite0Fourth
            private set

        /**
         * The colour has a private setter, so this method is the only way to change it, and it
         * always invalidates the graphics.
         */
        fun setColour(colour: Color2) {
            this.backgroundColour = colour

            markGraphicsInvalidated()
        }

        // Positioned manually by the slider, so it stays out of the layout.
        override fun onFirstAttach() {
            validateGraphics()
            includeInLayout = false
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            // The fill covers its whole rect with square corners, unlike the track's 2-point
            // rounded corners.
            graphics.fillRect(rect, backgroundColour)
        }
    }
}
