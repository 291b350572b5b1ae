/*
 * Builds a collapsible menu with a header button and a content container that slides up and down
 * under it. Setting open starts a chevron tween on the button and passes the change to the base
 * class. On the next onChildrenUpdate, if the base class's openChanged flag is set, a second tween
 * moves container.y and resizes the superview on each step. Width comes from UiState through an
 * observer registered on first attach, and the menu's stem is handed to the button and the
 * container when each is ready.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.ExpandableContainer
import com.calbeza.gen6.ui.ExponentialEasings
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemLabel
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.createTween
import kotlin.math.round
import app.theme.ThemePresets

class AtoZExpandableMenu(context: Context) :
    ExpandableContainer<AtoZExpandableMenu.AtoZMenuButton, AtoZMenuContainer>(context),
    StemObserver,
    AtoZParentContainerDelegate {


    /**
     * Tween that moves container.y. It is cancelled and replaced whenever a pending open change is
     * handled, so only one slide runs at a time.
     */
    private var animation: Tween? = null
    /**
     * Drives the chevron progress in both directions, towards 1 when opening and towards 0 when
     * closing, and is replaced on every change of open.
     */
    private var closeAnimation: Tween? = null


    /**
     * Button and container are created on the first read of button or container, and the same
     * instance is returned after that.
     */
    private val buttonHolder = lazy { AtoZMenuButton(context) }
    private val containerHolder = lazy { AtoZMenuContainer(context) }


    override val button: AtoZMenuButton
        get() = buttonHolder.value

    override val container: AtoZMenuContainer
        get() = containerHolder.value


    override fun onFirstAttach() {
        // Keeps the menu width in step with UiState. onChildrenUpdate then copies it to the button
        // always and to the container only while open.
        UiState.registerObserver(this) {
            width = it.width
        }
        super.onFirstAttach()
    }

    /**
     * Stem removal is ignored here.
     */
    override fun onStemRemoved(stem: TopicStem) {
    }

    // Toggles the open state twice so it is applied again to the changed content.
    override fun refreshLayout() {
        // Each assignment passes the setter's equality guard, so each one cancels and restarts the
        // chevron tween and reaches super.open. After both, the open value is back where it
        // started.
        open = !open
        open = !open
    }

    override fun onChildrenUpdate() {

        button.width = width

        // The flag is cleared first, so later updates do not restart the same slide.
        if (openChanged) {

            openChanged = false

            // The new tween reads its start value from container.y, so a reversal mid-slide
            // continues from the container's current position.
            animation?.cancel()

            if (open) {

                animation = with(Easing) {
                    // Slides towards y = button.height so the container sits just below the
                    // header. Each step rounds to whole pixels, sets the superview's height to
                    // this menu's height so the parent grows with it, and invalidates.
                    createTween(
                        { value ->
                            container.y = round(value)
                            (superview as? ComponentView)?.height = height
                            onInvalidated()
                        },
                        { container.y },
                        { button.height },
                        animationDuration,
                        easeInOutFunction,
                    )
                }
            } else {

                animation = with(Easing) {
                    // The closing target is button.height - container.height. With a 55 button and
                    // a 300 tall container the target is y = -245, where the container's bottom
                    // edge lines up with the button's bottom edge.
                    createTween(
                        { value ->
                            container.y = round(value)
                            (superview as? ComponentView)?.height = height
                            onInvalidated()
                        },
                        { container.y },
                        { button.height - container.height },
                        animationDuration,
                        easeInOutFunction,
                    )
                }
            }
        }


        // While closed, the container keeps its last width.
        if (open) {
            container.width = width
        }
    }

    override var open: Boolean = false
        set(value) {
        // Assigning the current value returns early, so no tween is restarted and the base class
        // is not told.
        if (value == field) {
            return
        }
        // The base class gets the value before the backing field changes. The slide itself starts
        // later in onChildrenUpdate, not here.
        super.open = value

        // Cancelling first lets the new chevron tween start from the chevron's current progress.
        closeAnimation?.cancel()
        if (value) {

            closeAnimation = with(ExponentialEasings) {
                createTween(
                    { progress -> button.getChev().progress = progress },
                    { button.getChev().progress },
                    { 1.0f },
                    animationDuration,
                    easeInOut
                )
            }
        } else {
            closeAnimation = with(ExponentialEasings) {
                createTween(
                    { progress -> button.getChev().progress = progress },
                    { button.getChev().progress },
                    { 0.0f },
                    animationDuration,
                    easeInOut
                )
            }
        }

        field = value
    }

    /**
     * Header label with a 22x22 icon box at (3, 16), text padded 42 from the left, and a 13x8
     * chevron placed 49 past the text width and centred vertically.
     */
    class AtoZMenuButton(context: Context) : StemLabel(context) {

        /**
         * Child views are created on first use and are added to the view tree only in
         * onFirstAttach.
         */
        private val chevHolder = lazy {
            ProgressIndicatorView(context)
        }

        private val classificationIconHolder = lazy {
            BitmapImageView(context)
        }

        private val iconContHolder = lazy {
            ComponentView(context)
        }

        fun getChev(): ProgressIndicatorView {
            return chevHolder.value
        }

        private fun getClassificationIcon(): BitmapImageView {
            return classificationIconHolder.value
        }

        private fun getIconCont(): ComponentView {
            return iconContHolder.value
        }

        private val fillColor = ThemePresets.PresetSage1
        private val borderColor = ThemePresets.PresetZinc0
        private val gradientStops = floatArrayOf(0.0F, 1.0F)
        /**
         * All entries are zero, and only the first is passed as the corner radius, so the gradient
         * rect has square corners.
         */
        private val cornerRadii = floatArrayOf(0.0F, 0.0F, 0.0F, 0.0F)
        /**
         * Starts empty and is rebuilt in updateFrame to cover the top 70% of the frame.
         */
        private var bounds: ScaledRect = ScaledRect()


        override fun onFirstAttach() {
            super.onFirstAttach()

            getIconCont().setWidth(22f)
            getIconCont().setHeight(22f)
            addChild(getIconCont())

            // With no stem or no icon value, an empty name is used in the file path.
            val imageName = stem?.stemData?.getString(ComponentRegistry.getIconKey()) ?: ""
            getClassificationIcon().name = "atozmenumodule/$imageName.png"
            getClassificationIcon().setAlpha(0.8f)
            // The icon is centred inside the 22x22 box before it is added to the box.
            ComponentView.alignment.apply {
                centerVertically(getIconCont(), getClassificationIcon())
                centerHorizontally(getIconCont(), getClassificationIcon())
            }
            getIconCont().addChild(getClassificationIcon())

            paddingLeft = 42f

            textFormat = AtoZTextStyles.semiBoldTextFormat
            setHeight(55f)
            setPercentWidth(ScreenMetrics.getFullWidth())

            getChev().setWidth(13f)
            getChev().setHeight(8f)
            addChild(getChev())
        }

        override fun onChildrenUpdate() {
            super.onChildrenUpdate()
            getIconCont().setY(16f)
            getIconCont().setX(3f)
            // Recomputed on every update so the chevron follows the text. For example, text 120.4
            // wide gives x = round(169.4) = 169.
            getChev().setX(round(getTextStyle().width + 49f))
            ComponentView.alignment.centerVertically(this, getChev())
        }

        /**
         * Fills the top band with fillColor first, then draws a vertical gradient from fillColor
         * to borderColor over the whole rect, using stops 0 and 1.
         */
        override fun onDrawGraphics(
            rect: ScaledRect, graphics: ShapeCanvas
        ) {
            graphics.fillRect(bounds, fillColor)

            graphics.fillVerticalGradientRoundedRect(
                rect,
                fillColor,
                borderColor,
                gradientStops,
                cornerRadii[0]
            )
        }

        override fun updateFrame() {
            super.updateFrame()
            // Depends on the current size, so it is rebuilt after each frame update. A height of
            // 55 gives a band 38.5 tall.
            bounds = ScaledRect(
                0f,
                0f,
                width,
                height * 0.7f
            )
        }
    }

    override fun onButtonReady(button: AtoZMenuButton) {
        button.stem = stem
    }

    override fun onContainerReady(container: AtoZMenuContainer) {
        container.stem = stem
    }

    override var stem: TopicStem? = null
        set(value) {
        // Moves this menu's delegate registration from the old stem to the new one. Setting null
        // only unregisters.
        field?.removeDelegate(this)
        value?.addDelegate(this)
        field = value
    }
}
