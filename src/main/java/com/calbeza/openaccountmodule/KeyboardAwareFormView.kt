/*
 * Lays out a form screen as a header bar, a scrolling content area and a bottom container, and
 * resizes the scroll area when the software keyboard shows or hides. Children added after three
 * subviews exist are routed into the scrolled stack, or into the bottom container when their stem
 * flag is "1". Without the keyboard, the scroll frame height is the view height minus the frame
 * top minus the bottom container height. With the keyboard, that height is also reduced by the
 * keyboard height, and the container always follows right under the frame. keyboardUp gates these
 * recalculations so that layout passes do not undo a keyboard tween. onReset unregisters from the
 * keyboard notifier and drops the built views.
 */
package com.calbeza.openaccountmodule

import app.theme.ThemePresets

import android.content.Context
import android.view.ViewGroup
import com.calbeza.formlib.ConditionalFormField
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.KeyboardDelegate
import com.calbeza.gen6.ui.KeyboardHeightNotifier
import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.SineEasing
import com.calbeza.gen6.ui.StemLabel2
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.SubviewHost
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ValidatedScrollView
import com.calbeza.gen6.ui.tween
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterCallback
import com.calbeza.gen6.validation.NestLeveler
import kotlin.math.max

class KeyboardAwareFormView (context: Context) : ConditionalFormField(context), KeyboardDelegate {

    /**
     * wrapper is the vertical stack holding the scrolled content, and wrapperFrame is the scroll
     * viewport whose height gets tweened.
     */
    private var wrapper: ScrollOffsetView? = null
    private var wrapperFrame: ValidatedScrollView? = null

    private var referAFriend: BitmapImageView? = null

    /**
     * Width is only passed on to super and the scroll frame when it differs from the last value.
     * Because this starts at 0, a first width of 0 is ignored.
     */
    private var lastParentWidth = 0f
    /**
     * True from onKeyboardShown until onKeyboardHidden. While it is set, onChildrenUpdate and the
     * screen-size observer leave the frame height alone.
     */
    var keyboardUp = false
    override var width: Float
        get() = super.width
        set(value) {
            if (lastParentWidth != value) {
                lastParentWidth = value
                super.width = value
                wrapperFrame?.width = value
            }
        }

    override fun setY(y: Float) {
        super.setY(y)

        wrapper?.requestLayoutIfNeeded()
    }

    override fun <T> addChild(child: T) where T : ViewGroup, T : NestLeveler, T : LayoutNode, T : SubviewHost {
        // The header, scroll frame and bottom container built in onFirstAttach take these direct
        // slots.
        if (subviews.size < 3) { super.addChild(child); return }

        // Children flagged "1" are pinned below the scrolling area
        val formStemObserver = child as? StemObserver
        // A child that is not a StemObserver, has no stem, or carries any other flag value goes to
        // the scrolled stack. If the target container is still null, the child is not added
        // anywhere.
        when(formStemObserver?.stem?.stemData?.getString(ComponentRegistry.flagKey())) {
            "1" -> {
                bottomAnchorContainer?.addChild(child)
            } else -> {
            wrapper?.addChild(child)
        }
        }
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        if (keyboardUp) return
        val gFrame = wrapperFrame ?: return
        val wrapperContainer = bottomAnchorContainer ?: return
        // Example: height 800, frame top 70 and container height 80 give a frame height of 650,
        // with the container at y 720.
        val h =  height - gFrame.y - wrapperContainer.height
        gFrame.height = h
        wrapperContainer.y = gFrame.y + h
    }

    private var headerBar: HeaderBarView? = null
    private var messageText: StemLabel2? = null
    internal var bottomAnchorContainer: LayoutView? = null
    override fun onFirstAttach() {
        // The bar's own setup (its height) at once, so that the frame below is placed under it
        val header = HeaderBarView(context).also { addChild(it); it.validate() }
        headerBar = header
        KeyboardHeightNotifier.getInstance().addDelegate(this)

        // The scroll frame is added directly to this view, and the scrolled stack is then placed
        // inside it rather than here.
        wrapperFrame = ValidatedScrollView(context).also {
            it.percentWidth = ScreenMetrics.fullWidth()
            addChild(it)
        }
        val scrollFrame = wrapperFrame
        wrapper = ScrollOffsetView(context).also { frame ->
            frame.percentWidth = ScreenMetrics.fullWidth()

            // Padding around the scrolled content; the frame follows the content height
            frame.layout = verticalStack(
                topMargin = 10f,
                verticalMargin = 20f
            ).withAfterCallback { scrollFrame?.height = frame.height }

            wrapperFrame?.addChild(frame)
        }

        messageText = StemLabel2(context).also { v ->
            v.stem = this.stem
            v.textFormat = DEFAULT_HEAVY_STYLE
            v.stemAttributeName = ComponentRegistry.stemAttributeName()

            v.percentWidth = ScreenMetrics.fullWidth()
            v.autosizeToTextHeight = true
            wrapper?.addChild(v)
        }
        // A bundled image in the scrolled content. On screens 750 high or less, the keyboard
        // handlers hide it and take it out of layout.
        referAFriend = BitmapImageView(context).also {
            it.name = "openaccountmodule/ReferAFriend.png"
            it.width = it.naturalWidth
            it.height = it.naturalHeight

            it.resize(it.naturalHeight, it.naturalWidth)
            wrapper?.addChild(it)
        }

        // Added directly to this view. It holds the children flagged "1".
        bottomAnchorContainer = LayoutView(context).also { viewBox ->
            viewBox.percentWidth = ScreenMetrics.fullWidth()
            addChild(viewBox)
        }

        // Runs with the screen size. It places the header under the top inset and sizes this view
        // to the screen. It then puts the frame under the header and pads the bottom stack by the
        // bottom inset. Its layout callback requests a child update, which reruns
        // onChildrenUpdate.
        UiState.registerObserver(this) { size ->
            header.y = size.insetTop
            width = size.width
            height = size.height
            wrapperFrame?.let { it.y = header.y + header.height }
            bottomAnchorContainer?.layout = verticalStack(bottomMargin = size.insetBottom)
                .withAfterCallback { requestChildUpdate() }
            if (!keyboardUp) {
                val wrapperContainer = bottomAnchorContainer
                val gFrame = wrapperFrame
                if (wrapperContainer != null && gFrame != null) {
                    val h = height - gFrame.y - wrapperContainer.height
                    gFrame.height = h
                    wrapperContainer.y = gFrame.y + h
                }
            }
        }
    }

    /**
     * Does nothing if the keyboard is already down. It restores the image and then tweens the
     * frame, with sine-in easing, from its current height back to the full space above the bottom
     * container.
     */
    override fun onKeyboardHidden(duration: Float) {
        if (!keyboardUp) return
        val gFrame = wrapperFrame   ?: return
        val wrapperContainer = bottomAnchorContainer ?: return
        keyboardUp = false

        if(this.referAFriend != null){
            if(height <= 750) {
                referAFriend?.let {
                    it.visible = true
                    it.includeInLayout =  true
                    wrapper?.requestLayoutIfNeeded()
                }
            }
        }

        tween(
            { resizeWhenValid(gFrame, wrapperContainer, it) },
            gFrame.height, height - gFrame.y - wrapperContainer.height,
            duration, ease = SineEasing.inFunction)
    }

    /**
     * Returns early only when the keyboard is already up at the same height, so a height change
     * while up retargets the tween.
     */
    override fun onKeyboardShown(keyboardHeight: Float, heightChanged: Boolean, duration: Float) {
        if (keyboardUp && !heightChanged) return
        val gFrame = wrapperFrame   ?: return
        val wrapperContainer = bottomAnchorContainer ?: return
        keyboardUp = true
        if(this.referAFriend != null && height <= 750 ){
            referAFriend?.let {
                it.visible = false
                it.includeInLayout = false
                wrapper?.requestLayoutIfNeeded()
            }
        }
        // Example: 800 − 70 − 300 keyboard − 80 container = 350. If this result is zero or less,
        // the resize callback skips those tween steps.
        val newFrameHeight = height - gFrame.y - keyboardHeight - wrapperContainer.height
        tween({ resizeWhenValidAlt(gFrame, wrapperContainer, it) }, gFrame.height, newFrameHeight, duration, ease = SineEasing.outFunction)
    }


    /**
     * Every later keyboard callback and onChildrenUpdate returns early, because the frame and
     * container are null after this.
     */
    override fun onReset() {

        KeyboardHeightNotifier.getInstance().removeDelegate(this)

        this.wrapperFrame?.onLayoutPass()
        this.wrapperFrame = null

        // onLayoutPass is called on the children of the scrolled stack and of the bottom container
        // before the containers themselves.
        this.wrapper?.subviews?.forEach { it.onLayoutPass() }
        this.wrapper?.onLayoutPass()
        this.wrapper = null

        this.bottomAnchorContainer?.subviews?.forEach { it.onLayoutPass() }
        this.bottomAnchorContainer?.onLayoutPass()
        this.bottomAnchorContainer = null

        this.headerBar?.onLayoutPass()
        this.headerBar = null

        this.messageText?.onLayoutPass()
        this.messageText = null

        this.referAFriend?.onLayoutPass()
        this.referAFriend = null
    }

    /**
     * A full-width bar 50 px high with a back button, a centred logo, and a cross button that is
     * left out of layout and positioned by hand.
     */
    class HeaderBarView(context: Context) : ComponentView(context) {

        private val logoImage = BitmapImageView(context)

        /**
         * Created on first access, which is in onFirstAttach, where the tap handlers are set.
         */
        private val backButton by lazy { InfoButton(context) }
        private val crossButton by lazy { ClearButton(context) }

        override fun onFirstAttach() {
            percentWidth = ScreenMetrics.fullWidth()

            height = 50f

            backButton.tapHandler = ::onBackTap
            this.addChild(backButton)

            logoImage.name = "openaccountmodule/logo.png"
            logoImage.width = logoImage.naturalWidth
            logoImage.height = logoImage.naturalHeight

            logoImage.resize(logoImage.naturalHeight, logoImage.naturalWidth)

            this.addChild(logoImage)

            crossButton.tapHandler = ::onCrossTap
            crossButton.includeInLayout = false
            this.addChild(crossButton)
        }

        override fun onChildrenUpdate() {

            alignment.centerHorizontally(this, this.logoImage)
            alignment.centerVertically(this, this.logoImage)

            alignment.centerVertically(this, this.backButton)
            // Pins the cross button to the bar's right edge. For example, a width of 375 and a
            // button 44 wide put it at x 331.
            crossButton.x = this.width - crossButton.width
            alignment.centerVertically(this, this.crossButton)
        }

        private fun onBackTap(tap: Tap) {
            // Goes to the previous form, clamped at 0, so index 3 becomes 2 and index 0 stays 0.
            OpenAccountView2.selectFormIndex(max(OpenAccountView2.formIndex - 1, 0))
        }

        private fun onCrossTap(tap: Tap) {
            // Nothing happens if no OpenAccountView2 instance exists.
            val v = OpenAccountView2.instance ?: return
            v.openFormPage(animated = true)
        }

    }
    companion object {
        /**
         * 25-pt heavy font, centred, used for the message label at the top of the scrolled
         * content.
         */
        val DEFAULT_HEAVY_STYLE = TextStyle(
            FontCache.DefaultHeavy(25f),
            ThemePresets.PresetWhite,
            Gravity.center
        )
    }

    // Applies a tweened frame height and keeps the bottom container directly below it
    private fun resizeWhenValid(frame: ValidatedScrollView, container: LayoutView, newHeight: Float) {
        // Skips infinite, NaN or non-positive heights, for example when the keyboard takes all the
        // space. In that case the frame keeps its last valid height for that step.
        if (newHeight.isInfinite() || newHeight.isNaN() || newHeight <= 0f) return
        frame.height = newHeight
        frame.let { grp ->
            container.y = (grp.y) + newHeight
        }
    }

    /**
     * Runs the same steps as resizeWhenValid. It is the callback for the show tween, while the
     * other serves the hide tween.
     */
    private fun resizeWhenValidAlt(frame: ValidatedScrollView, container: LayoutView, newHeight: Float) {
        if (newHeight.isInfinite() || newHeight.isNaN() || newHeight <= 0f) return
        frame.height = newHeight

        frame.let { grp ->
            container.y = (grp.y) + newHeight
        }
    }

}
