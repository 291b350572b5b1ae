/*
 * A list row in a lateral switcher that shows a topic stem's label, optional indicator dots, a
 * scores area and a selection indicator, and hands the stem on to those children. The row's
 * structure is built once, in onFirstAttach, and only when a stem is already set at that moment.
 * Tapping the row toggles active and reports the stem to the delegate. Changes to the scale ratio
 * slide scoresWrapper sideways, and contentWrapper's after-layout callback keeps that offset in
 * place across re-layouts.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.verticalStack

import android.content.Context
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.withAfterCallback
import kotlin.math.max

open class LateralSwitcherItem2(context: Context) : BaseSwitcherItem(context) {

    override var active: Boolean = false

    /**
     * Moves the delegate registration from the old stem to the new one, so this item is only ever
     * registered with its current stem.
     */
    override var stem: TopicStem? = null
        set(value) {
            field?.removeDelegate(this)
            field = value
            value?.addDelegate(this)

            dotsIndicator.stem = field
            itemContent.stem = field
            selectionIndicator.stem = field
        }
    override var id: String = ""
    override var itemSelected: Boolean = false
    override var delegate: SwitcherDelegate? = null
    override var selectedIndicatorOffset: Float = 7f
    private var animationDuration = 0.5f
    override var idealScaleFactor: Float = 0f
    /**
     * Sets the width of the indicator column, and so also the slide distance in applyScaleRatio:
     * 45 - 10 = 35.
     */
    private var indicatorWidth: Float = 45f
    override var animationGroup: AnimationGroup? = null
    open val paddingBottom: Float = 0f

    private val selectionIndicator = NonLayoutItem(context, 0)
    private val dotsIndicator = ResultIndicator(context)
    var showIndicatorDots: Boolean = true
    var additionalInfoWrapper: ComponentView = ComponentView(context)
    var hideAdditionalInfoInMenu: Boolean = true
    private val itemContent = FixtureTeamsLabel(context)
    private var contentWrapper: LayoutView = LayoutView(context)
    internal var scoresWrapper: LayoutView = LayoutView(context)

    /**
     * Holds the lowest x that the after-layout callback allows for scoresWrapper, so a re-layout
     * keeps the current slide offset.
     */
    private var scoresMinX = 0f

    /**
     * Holds the x that layout assigned to scoresWrapper, taken before any slide offset is applied.
     */
    private var scoresStartX = 0f


    final override
    fun resetAnimation() {
        // Both tweens are in one group, so they share the same easing and duration.
        AnimationGroup(Easing.easeInOutFunction, animationDuration, list = arrayOf(
            createTween({ alpha: Float -> selectionIndicator.alpha = alpha }, { 0f }, { 1f }),
            createTween({ alpha: Float -> if (hideAdditionalInfoInMenu) additionalInfoWrapper.alpha = alpha }, { 1f }, { 0f })
        ))
    }

    final override
    fun animateSelection(fromStart: Boolean) {

        AnimationGroup(Easing.easeInOutFunction, animationDuration, list = arrayOf(
            createTween({ alpha: Float -> selectionIndicator.alpha = alpha }, { 1f }, { 0f }),
            createTween({ alpha: Float -> if (hideAdditionalInfoInMenu) additionalInfoWrapper.alpha = alpha }, { 0f }, { 1f })
        ))
    }

    final override
    fun applyNormalFormat()
    {
        selectionIndicator.alpha = 0f
        if (hideAdditionalInfoInMenu)
        {
            additionalInfoWrapper.alpha = 1f
        }
        itemContent.useBoldFormat()
        itemSelected = true
    }

    final override
    fun applySelectedFormat()
    {
        if (hideAdditionalInfoInMenu)
        {
            additionalInfoWrapper.alpha = 0f
        }
        itemContent.useRegularFormat()
        itemSelected = false
    }

    // Slides the scores across the indicator space during the first half of the transition.
    final override
    fun applyScaleRatio(ratio: Float) {
        // Worked values: ratio 0 gives adjusted 1 and x = start + 35; ratio 0.25 gives x = start +
        // 17.5; any ratio above 0.5 leaves x at start.
        val adjustedRatio = 1f - ratio
        if (adjustedRatio >= 0.5f) {
            scoresWrapper.x = (indicatorWidth - 10) * ((adjustedRatio - 0.5f) * 2) + scoresStartX
            scoresMinX = scoresWrapper.x
        }
        else {
            scoresWrapper.x = scoresStartX
            scoresMinX = scoresStartX
        }
    }

    fun refresh() {}

    override
    fun onFirstAttach() {
        // Keeps the row 10 narrower than the viewport each time the viewport metrics change.
        UiState.registerObserver(this) { metrics: ViewportMetrics -> setWidth(metrics.width - 10) }

        val indicatorContainer = ComponentView(context)

        layout = verticalStack(bottomMargin = paddingBottom)

        // With a null stem, none of the children below are added.
        stem?.let {
            StemLookup.buildStyleKey(it)?.let { key ->
                id = key
            }
            // The lambda captures the stem that was set at attach time, and that stem is what gets
            // passed to the delegate.
            setTapHandler { tap ->
                if (!active) {
                    active = true
                    applyNormalFormat()
                } else {
                    active = false
                    markLayoutPending()
                }
                delegate?.onItemStemChanged(this, it)
            }

            additionalInfoWrapper.setHeight(16f)
            additionalInfoWrapper.setPercentWidth(ScreenMetrics.percentWidth)
            if (hideAdditionalInfoInMenu) {
                additionalInfoWrapper.alpha = 0f
            }
            addChild(additionalInfoWrapper)
            getAdditionalInfo()?.let {
                additionalInfoWrapper.addChild(it)
            }

            contentWrapper = LayoutView(context)
            // Records where layout placed the scores, then pushes them back to at least
            // scoresMinX, so a slide is not undone. It then sizes the indicator column to the
            // content height and centres the selection indicator in it.
            contentWrapper.layout = (verticalStack().withAfterCallback {
                scoresStartX = scoresWrapper.x
                scoresWrapper.x = max(scoresMinX, scoresStartX)
                indicatorContainer.setHeight(contentWrapper.height)
                ComponentView.alignment.centerVertically(indicatorContainer, selectionIndicator)
                ComponentView.alignment.centerHorizontally(indicatorContainer, selectionIndicator)
            })
            contentWrapper.setPercentWidth(ScreenMetrics.percentWidth)
            addChild(contentWrapper)

            // Child order sets the stack order: dots when enabled, the label, a 10x10 spacer, the
            // scores, then the indicator column.
            if (showIndicatorDots) {
                contentWrapper.addChild(dotsIndicator)
            }
            contentWrapper.addChild(itemContent)

            val space = ComponentView(context)
            space.setWidth(10f)
            space.setHeight(10f)
            contentWrapper.addChild(space)
            contentWrapper.addChild(scoresWrapper)

            indicatorContainer.setHeight(height)
            indicatorContainer.setWidth(indicatorWidth)
            contentWrapper.addChild(indicatorContainer)
            indicatorContainer.addChild(selectionIndicator)
        }
    }

    override
    fun onChildrenUpdate() {
        // The label takes the width left over. For example, with a width of 360 and scores 60
        // wide, it gets 360 - 45 - 60 - 20 = 235.
        itemContent.setWidth(width - indicatorWidth - scoresWrapper.width - 20)
        super.onChildrenUpdate()
        contentWrapper.requestLayoutIfNeeded()
    }

    override
    fun onRemoved() {
        // The stem is cleared only once there is no superview, which also unregisters this item as
        // the stem's delegate.
        if (superview == null) {
            stem = null
        }
        super.onRemoved()
    }

    /**
     * Returns null here. Whatever a subclass returns is added to additionalInfoWrapper once,
     * during onFirstAttach.
     */
    internal open fun getAdditionalInfo(): ComponentView? {
        return null
    }

    open fun updateScoresLayout() {
        scoresWrapper.setHeight(height)
        // Once the scores are laid out, a child update is requested, so sizes that depend on the
        // scores can be recomputed.
        scoresWrapper.layout = verticalStack().withAfterCallback { requestChildUpdate() }
    }
}
