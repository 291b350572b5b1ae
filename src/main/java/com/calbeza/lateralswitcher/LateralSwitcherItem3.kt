/*
 * Renders one switcher row for a TopicStem and keeps its child views in step with that stem.
 * Assigning stem moves the delegate registration to the new stem and pushes the stem into each
 * child view. onFirstAttach then adds price and arrow views when both home and away names are
 * non-empty, or a single text label otherwise. An update carrying a fixture type marks the layout
 * pending, and onLayoutChildren then adds a FixtureNameView for fixture type 14. Taps toggle
 * active and report the stem to the delegate.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.horizontalFill

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.createTween

class LateralSwitcherItem3(context: Context) : BaseSwitcherItem(context) {

    private val indicatorView = ResultIndicator(context)
    private var labelView = ParticipantNamesView(context)
    private var subItemView: FixtureNameView? = null
    private var defaultView = StemTextLabel(context)
    private var priceView = ParticipantLabels(context)
    private var arrowView = CommaSplitLabel(context)
    /**
     * This starts true so the first layout pass checks the fixture type.
     */
    private var needsStemRefresh = true

    // ── Open overrides (vars / fields) ─────────────────────────────────────

    override var active = false
    override var itemSelected = false
    override var idealScaleFactor = 0f
    override var id = ""

    override var stem: TopicStem? = null
        set(value) {
            // The old stem is unregistered first, so it stops sending updates to this item before
            // the new stem is attached.
            field?.removeDelegate(this)
            field = value
            field?.addDelegate(this)
            indicatorView.stem = field
            labelView.stem = field
            defaultView.stem = field
            subItemView?.stem = field
            priceView.stem = field
            arrowView.stem = field
        }

    override var delegate: SwitcherDelegate? = null
    /**
     * Only the switch to active reapplies normal formatting, and both directions notify the
     * delegate when a stem is set.
     */
    override var tapHandler: ((Tap) -> Unit)? = {
        if (!active) {
            active = true
            applyNormalFormat()
        } else {
            active = false
        }
        stem?.let { s -> delegate?.onItemStemChanged(this, s) }
    }
    override var animationGroup: AnimationGroup? = null
    override var perfectFontSize = 22f
        set(value) {
            field = value
            // Only defaultView receives the new size.
            defaultView.perfectFontSize = value
        }

    // ── Open overrides (getters) ─────────────────────────────────────

    override val burgerIconYOffset: Float
        get() {
            val stem = stem ?: return 0f
            // This getter and the next two use the same two-name test as onFirstAttach. A null
            // from getString is not the empty string, so a missing name key also passes.
            return if (stem.stemData.getString(ComponentRegistry.homeNameKey) != "" && stem.stemData.getString(ComponentRegistry.awayNameKey) != "") -10f else 0f
        }

    override val selectedIndicatorOffset: Float
        get() {
            val stem = stem ?: return 0f
            return if (stem.stemData.getString(ComponentRegistry.homeNameKey) != "" && stem.stemData.getString(ComponentRegistry.awayNameKey) != "") 4f else -1f
        }

    override val extraCardHeaderSpaceNeeded: Float
        get() {
            val stem = stem ?: return 0f
            return if (stem.stemData.getString(ComponentRegistry.homeNameKey) != "" && stem.stemData.getString(ComponentRegistry.awayNameKey) != "") 18f else 0f
        }

    override fun onFirstAttach() {

        height = 45f
        // The observer is registered before the null-stem return, so width tracks screen width
        // minus 10 even with no children; a width of 400 gives 390.
        UiState.registerObserver { width = it.width - 10f }
        val stem = stem ?: return
        layout = horizontalFill(0f, 0f, 0f, 6f)
        clipsToBounds = false
        // CompetitionSwitcherList compares this id with activeId; without a style key the id stays
        // empty.
        id = StemLookup.buildStyleKey(stem) ?: ""

        if (stem.stemData.getString(ComponentRegistry.homeNameKey) != "" && stem.stemData.getString(ComponentRegistry.awayNameKey) != "") {
            addChild(priceView)
            addChild(arrowView)
        } else {
            addChild(defaultView)
        }

    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {

        // Only a fixture type in the update triggers a rebuild, and the work itself waits for
        // onLayoutChildren.
        if (updateData.getString(ComponentRegistry.fixtureTypeKey) != null) {
            needsStemRefresh = true
            markLayoutPending()
        }

    }

    override fun applyNormalFormat() {
        labelView.applyBoldLeftFormat()
        subItemView?.applyTextFormat()
        priceView.showLabels()
        arrowView.applyBoldFormats()
        defaultView.applyNormalFormat()
        // applyNormalFormat leaves itemSelected true, and applySelectedFormat leaves it false.
        itemSelected = true
    }

    override fun applyScaleRatio(ratio: Float) {
        val shownPos = width - arrowView.width - extraOffset - rightMargin
        val slideDistance = extraOffset - 15
        // halfRatio runs from 1 at ratio 0 down to 0 at ratio .5, sliding the arrow by up to 30.
        // With width 300 and arrow width 40, shownPos is 205; ratio 0 gives 235, ratio .25 gives
        // 220, and any ratio of .5 or more gives 205.
        val halfRatio = (1f - ratio - .5f) * 2f
        arrowView.x = if (1f - ratio >= .5f) (slideDistance * halfRatio) + shownPos else shownPos
    }

    override fun animateSelection(fromStart: Boolean) {
        // Leaving layout lets the indicator fade without taking space; resetAnimation puts it
        // back.
        indicatorView.includeInLayout = false
        if (fromStart) {
            // With fromStart set, the indicator is hidden at once with no tween.
            indicatorView.alpha = 0f
        }else {
            animationGroup?.start()
            animationGroup = AnimationGroup(
                list = arrayOf(
                    createTween({ indicatorView.alpha = it }, { 1f }, { 0f }, animationSeconds),
                    createTween({ labelView.x = it }, { 9f }, { 0f }, animationSeconds).also {
                        it.onComplete {
                            requestChildUpdate()
                            requestLayoutIfNeeded()
                        }
                    }
                )
            )
        }
    }


    private val animationSeconds = 0.2f

    override fun resetAnimation() {
        indicatorView.includeInLayout = true
        animationGroup?.start()
        // This mirrors animateSelection with the tween endpoints swapped.
        animationGroup = AnimationGroup(
            list = arrayOf(
                createTween({ indicatorView.alpha = it }, { 0f }, { 1f }, animationSeconds),
                createTween({ labelView.x = it }, { 0f }, { 9f }, animationSeconds).also {
                    it.onComplete {
                        requestChildUpdate()
                        requestLayoutIfNeeded()
                    }
                }
            )
        )
    }


    private var extraOffset = 45f

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // Label and price widths reduce to arrow.x minus the indicator width and rightMargin.
        // Width 300, arrow 40 and indicator 20 give x 215 and widths of 185.
        arrowView.x = (width - arrowView.width) - extraOffset
        labelView.width = width - (width - arrowView.x) - indicatorView.width - rightMargin
        priceView.width = width - (width - arrowView.x) - indicatorView.width - rightMargin

    }

    private val rightMargin = 10f

    override fun applySelectedFormat() {
        labelView.applyDefaultFormat()
        subItemView?.applyFormat()
        priceView.hideLabels()
        arrowView.applyMixedFormats()
        defaultView.applySelectedFormat()
        itemSelected = false
    }

    override fun onRemoved() {
        // Only a detached item drops its stem, which also unregisters it from that stem through
        // the setter.
        if (superview == null) {
            stem = null
        }
        super.onRemoved()
    }

    override fun onLayoutChildren() {
        if (needsStemRefresh) {
            // The flag is cleared before the null check, so a row without a stem does not retry
            // until another fixture-type update.
            needsStemRefresh = false
            val stem = stem ?: return

            if (stem.stemData.getString(ComponentRegistry.fixtureTypeKey) == "14") {
                // The view is created once and reused; after that it is added again on each
                // refresh, whatever the current fixture type.
                if (subItemView == null) subItemView = FixtureNameView(context)
                subItemView?.stem = stem
            }
            subItemView?.let { addChild(it) }

        }
    }

    fun onNoOp() {}

    companion object {
        val rightBoldTextStyle = TextStyle(FontCache.DefaultBold(14f), ThemePresets.PresetWhite, Gravity.right)
        val rightTextStyle = TextStyle(FontCache.Default(14f), ThemePresets.PresetWhite, Gravity.right)
        val leftBoldTextStyle = TextStyle(FontCache.DefaultBold(14f), ThemePresets.PresetWhite, Gravity.left)
        val leftTextStyle = TextStyle(FontCache.Default(14f), ThemePresets.PresetWhite60, Gravity.left)
    }
}
