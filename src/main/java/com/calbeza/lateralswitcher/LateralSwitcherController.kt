/*
 * Builds a 45-unit-high switcher row with three parts: a container holding two stacked children on
 * the left, an indicator view that slides horizontally, and an overlay near the right edge.
 * Assigning stem moves this item's delegate registration to the new stem and passes the stem to
 * every child. onFirstAttach builds the hierarchy and installs the tap handler, so it must run
 * before taps are handled. onChildrenUpdate puts the indicator at its resting x and sizes the left
 * children to end before it, and applyScaleRatio slides the indicator further right as the ratio
 * falls.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.verticalStack

import android.content.Context
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.createTween
import kotlin.math.min

class LateralSwitcherController(context: Context): BaseSwitcherItem(context)
{
    private val firstChild = ResultIndicator(context)

    private val secondChild = FixtureTeamsLabel(context)

    private val container = LayoutView(context)

    private val indicator = DualLabelSwitcher(context)

    override var animationGroup: AnimationGroup? = null
    override var active: Boolean = false
    override var delegate: SwitcherDelegate? = null
    override var idealScaleFactor: Float = 0f
    override var itemSelected: Boolean = false

    /** Horizontal distance the indicator can slide. */
    private val slideRange: Float = 45f

    /**
     * The old stem is unregistered before the new one is registered, so the item is never a
     * delegate of two stems. The overlay gets the stem here as well as in onFirstAttach.
     */
    override var stem: TopicStem? = null
        set(value)
        {
            field?.removeDelegate(this)
            value?.addDelegate(this)
            firstChild.stem = value
            secondChild.stem = value
            indicator.stem = value
            overlay.stem = value
            field = value
        }

    /** Identifier derived from the stem, cached once resolved. */
    override var id: String = ""
        get()
        {
            // A non-empty value is returned as it stands. While the lookup yields null, the field
            // stays empty and the lookup is retried on the next read.
            if (field != "") return field
            val s = stem ?: return ""
            field = StemLookup.buildStyleKey(s) ?: ""
            return field
        }

    /** Fades the overlay in. */
    override fun animateSelection(fromStart: Boolean)
    {
        AnimationGroup(
            ease = Easing.easeInOutFunction,
            seconds = scaling,
            list = arrayOf(
                createTween({ overlay.alpha = it }, { 0f }, { 1f })
            )
        )
    }

    override fun animateScaling(originalScaling: Float, targetScaling: Float) {}

    /** Fades the overlay out. */
    override fun resetAnimation()
    {
        AnimationGroup(
            ease = Easing.easeInOutFunction,
            seconds = scaling,
            list = arrayOf(
                createTween({ overlay.alpha = it }, { 1f }, { 0f })
            )
        )
    }

    /** Slides the indicator towards the trailing edge as the ratio drops below 0.5, clamped to the slide region. */
    override fun applyScaleRatio(ratio: Float)
    {
        // Resting x of the indicator, the same value onChildrenUpdate sets.
        val base = width - indicator.width - slideRange - 5f
        val factor = 1f - ratio
        val maxX = base + slideRange - 5f
        // Only ratios below 0.5 move the indicator. With width 300 and indicator width 50: base is
        // 200 and maxX is 240. Ratio 0.2 gives factor 0.8, so x is 200 + 0.3 × 2 × 45 = 227. Ratio
        // 0 would give 245, which is clamped to 240.
        indicator.x = if (factor >= 0.5f) min(base + ((factor - 0.5f) * 2f * slideRange), maxX) else base
    }

    override fun onFirstAttach() {
        height = 45f
        // Width follows the registered UI state width, less 10.
        UiState.registerObserver(this) { width = it.width - 10f }
        layout = verticalStack(0f, 0f, 0f, 0f)
        container.height = height
        container.layout = verticalStack(0f, 8f, 0f, 0f)
        addChild(container)
        container.addChild(firstChild)
        container.addChild(secondChild)
        overlay.stem = stem
        overlay.layout = verticalStack(0f, 18f, 0f, 0f)
        // The indicator and overlay are added after the container, so they sit above it in the
        // child order.
        addChild(indicator)
        addChild(overlay)
        // Tapping toggles the active state and reports the stem to the delegate.
        tapHandler = {
            if (!active)
            {
                // Bold formatting is applied only on the change to active. Deactivating changes
                // only the flag, and the delegate is told of the stem in both cases.
                active = true
                applyNormalFormat()
            }
            else
            {
                active = false
            }
            stem?.let { currentStem -> delegate?.onItemStemChanged(this, currentStem) }
        }
    }

    override fun applyNormalFormat()
    {
        overlay.alpha = 0f
        secondChild.useBoldFormat()
        indicator.applyBoldFormat()
        // Bold formatting here sets itemSelected to true, and applySelectedFormat below sets it
        // back to false.
        itemSelected = true
    }

    override fun applySelectedFormat()
    {
        secondChild.useRegularFormat()
        indicator.applyDefaultFormat()
        itemSelected = false
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        indicator.x = width - indicator.width - slideRange - 5f
        overlay.x = width - 33f
        // This reduces to indicator.x − 5. With indicator.x 200 the container is 195 wide, and
        // secondChild gets what is left after firstChild's width.
        container.width = width - (width - indicator.x) - 5f
        secondChild.width = width - (width - indicator.x) - firstChild.width - 5f
    }

    /** Clears the stem once the view has been removed from its superview. */
    override fun onDetachedFromWindow()
    {
        // The stem is cleared only when there is no superview. That runs the stem setter, which
        // unregisters this item and clears the children's stems.
        if (superview == null)
        {
            stem = null
        }
        super.onDetachedFromWindow()
    }

    private val overlay: HiddenLateralSwitcher = HiddenLateralSwitcher(context)

    /** Duration of the overlay fade animations. */
    private val scaling: Float = 0.5f

    override val selectedIndicatorAdditionalHeight: Float
        get() = 11f

    override val selectedIndicatorOffset: Float
        get() = -4f
}
