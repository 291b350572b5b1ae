package com.calbeza.atozmenumodule

import android.content.Context
import com.calbeza.gen6.data.FieldKeys
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ButtonView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.ExpandableContainer
import com.calbeza.gen6.ui.ExponentialEasings
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.ImageComponent
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ScreenSizeObserver
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.tween
import numbers.Rounding
import app.theme.ThemePresets

/**
 * Expandable A-to-Z menu: a header button slides its container in and out, and a chevron on the
 * button shows the open state.
 */
class AtoZExpandableMenu(context: Context) :
    ExpandableContainer<AtoZExpandableMenu.AtoZMenuButton, AtoZMenuContainer>(context),
    StemObserver,
    AtoZParentContainerDelegate {


    /**
     * Slide tween for the container. It is cancelled before a new one starts, so two tweens never
     * move the container at once.
     */
    private var animation: Tween? = null
    private var open = false
    /**
     * Chevron tween. It is kept apart from the slide so each can be cancelled on its own.
     */
    private var closeAnimation: Tween? = null
    private var stem: TopicStem? = null


    /**
     * Built on first use, so every call to the getters returns the same instance.
     */
    private val buttonHolder = lazy { AtoZMenuButton(context) }
    private val containerHolder = lazy { AtoZMenuContainer(context) }


    override fun getButton(): AtoZMenuButton {
        return buttonHolder.value
    }

    override fun getContainer(): AtoZMenuContainer {
        return containerHolder.value
    }


    override fun onFirstAttach() {
        // Keeps the menu as wide as the screen after each size change.
        ScreenSizeObserver.addListener {
            setWidth(it.getWidth())
        }
        super.onFirstAttach()
    }

    override fun onStemRemoved() {
    }

    // Toggles the open state twice so it is applied again to the changed content.
    override fun refreshLayout() {
        // Each flip gets past the early return in setOpen, because the value always differs from
        // the stored state.
        setOpen(!getOpen())
        setOpen(!getOpen())
    }

    override fun onChildrenUpdate() {

        // The button width follows the menu width on every children pass.
        getButton().setWidth(getWidth())

        if (getOpenChanged()) {

            // The flag is cleared first so a later pass does not start the slide again.
            setOpenChanged(false)

            // A cancelled tween leaves the container where it stopped, and the new tween starts
            // from that Y.
            animation?.cancel()

            if (getOpen()) {

                // Opening moves the container top to the button's bottom edge. A 55-high button
                // ends the slide at Y = 55.
                animation = with(Easing) {
                    tween(
                        { value ->
                            getContainer().setY(Rounding.round(value))
                            // The parent height is updated on every frame so the views around it
                            // follow the slide.
                            getSuperview()?.setHeight(getHeight())
                            notifyLayoutChanged()
                        },
                        { getContainer().getY() },
                        { getButton().getHeight() },
                        getAnimationDuration(),
                        easeCubicInOut,
                    )
                }
            } else {

                // Closing moves the container up until its bottom lines up with the button's
                // bottom. A 55-high button and a 300-high container end at Y = -245.
                animation = with(Easing) {
                    tween(
                        { value ->
                            getContainer().setY(Rounding.round(value))
                            getSuperview()?.setHeight(getHeight())
                            notifyLayoutChanged()
                        },
                        { getContainer().getY() },
                        { getButton().getHeight() - getContainer().getHeight() },
                        getAnimationDuration(),
                        easeCubicInOut,
                    )
                }
            }
        }


        // Width is only synced while open. A closed container keeps its last width.
        if (getOpen()) {
            getContainer().setWidth(getWidth())
        }
    }

    override fun setOpen(value: Boolean) {
        // A call with the current state is ignored, so the chevron tween is not restarted.
        if (value == open) {
            return
        }
        super.setOpen(value)

        // A running chevron tween is cancelled so the new one starts from the chevron's current
        // progress.
        closeAnimation?.cancel()
        if (value) {

            // Open drives the chevron progress to 1, and closed drives it to 0.
            closeAnimation = with(ExponentialEasings) {
                tween(
                    { progress -> getButton().getChev().setProgress(progress) },
                    { getButton().getChev().getProgress() },
                    { 1.0f },
                    getAnimationDuration(),
                    easeExpInOut
                )
            }
        } else {
            closeAnimation = with(ExponentialEasings) {
                tween(
                    { progress -> getButton().getChev().setProgress(progress) },
                    { getButton().getChev().getProgress() },
                    { 0.0f },
                    getAnimationDuration(),
                    easeExpInOut
                )
            }
        }

        // getOpen reads this field, not the superclass state.
        open = value
    }

    override fun getOpen(): Boolean {
        return open
    }

    /**
     * Header row with an icon, a label and a chevron over a two-part background.
     */
    class AtoZMenuButton(context: Context) : ButtonView(context) {

        private val chevHolder = lazy {
            ChevronView(context)
        }

        private val classificationIconHolder = lazy {
            ImageComponent(context)
        }

        private val iconContHolder = lazy {
            ComponentView(context)
        }

        fun getChev(): ChevronView {
            return chevHolder.value
        }

        private fun getClassificationIcon(): ImageComponent {
            return classificationIconHolder.value
        }

        private fun getIconCont(): ComponentView {
            return iconContHolder.value
        }

        private val backgroundColor = ThemePresets.getMenuButtonBackground()
        private val borderColor = ThemePresets.getMenuButtonBorder()
        private val gradientStops = floatArrayOf(0.0F, 1.0F)
        private val cornerRadii = floatArrayOf(0.0F, 0.0F, 0.0F, 0.0F)
        private var bounds: ScaledRect = ScaledRect()


        override fun onFirstAttach() {
            super.onFirstAttach()

            getIconCont().setWidth(22f)
            getIconCont().setHeight(22f)
            addChild(getIconCont())

            // The icon name comes from the stem data and is loaded as "atozmenumodule/<name>.png".
            val imageName = getStem()?.getData()?.getString(FieldKeys.getIconKey()) ?: ""
            getClassificationIcon().setName("atozmenumodule/$imageName.png")
            getClassificationIcon().setAlpha(0.8f)
            ComponentView.getAlignment().apply {
                centerVertically(getIconCont(), getClassificationIcon())
                centerHorizontally(getIconCont(), getClassificationIcon())
            }
            getIconCont().addChild(getClassificationIcon())

            // The left padding leaves room for the 22-wide icon box placed at x 3.
            paddingLeft = 42f

            textFormat = AtoZTextStyles.semiBoldTextFormat
            setHeight(55f)
            setPercentWidth(ScreenMetrics.getFullWidth())

            getChev().setWidth(13f)
            getChev().setHeight(8f)
            hideChevronFooter()
            addChild(getChev())
        }

        override fun onChildrenUpdate() {
            super.onChildrenUpdate()
            getIconCont().setY(16f)
            getIconCont().setX(3f)
            // The chevron sits 49 past the text width, rounded.
            getChev().setX(Rounding.round(getTextStyle().getWidth() + 49f))
            ComponentView.getAlignment().centerVertically(this, getChev())
        }

        override fun onDrawGraphics(
            rect: ScaledRect, graphics: ShapeCanvas
        ) {
            // The solid fill covers only the top 70% of the button. The gradient is then drawn
            // over the full rect.
            graphics.fillRect(bounds, backgroundColor)

            graphics.drawGradient(
                rect,
                backgroundColor,
                borderColor,
                gradientStops,
                cornerRadii
            )
        }

        override fun updateFrame() {
            super.updateFrame()
            // Recomputed every frame so the fill follows size changes. A height of 55 gives a fill
            // 38.5 high.
            bounds = ScaledRect(
                0f,
                0f,
                getWidth(),
                getHeight() * 0.7f
            )
        }
    }

    override fun onButtonReady(button: AtoZMenuButton) {
        // The button and the container share this menu's stem.
        button.setStem(getStem())
    }

    override fun onContainerReady(container: AtoZMenuContainer) {
        container.setStem(getStem())
    }

    override fun setStem(value: TopicStem?) {
        // Moves this menu's registration from the old stem to the new one, so only the current
        // stem notifies it.
        stem?.removeDelegate(this)
        value?.addDelegate(this)
        stem = value
    }

    override fun getStem(): TopicStem? {
        return stem
    }
}
