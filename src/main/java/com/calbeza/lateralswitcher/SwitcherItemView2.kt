/*
 * Selectable switcher item that places three child views inside a container and binds all of them
 * to one stem. A tap toggles active and reports the stem to the delegate. animateSelection and
 * resetAnimation run opposite pairs of tweens that slide the label between 0 and 9 and fade the
 * bar, and each first finishes any group still running. The format methods swap bold and regular
 * text, and the extra header space depends on the stem's count field.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.verticalStack

open class SwitcherItemView2(context: Context) : BaseSwitcherItem(context) {

    private val container = PercentWidthLayout(context)
    private var topicKey: String = ""

    override var delegate: SwitcherDelegate? = null
    override var animationGroup: AnimationGroup? = null
    override var active = false
    override var idealScaleFactor = 0f
    override var stem: TopicStem? = null
        set(value) {
            // Delegate registration moves from the old stem to the new one, and the stem is passed
            // to all three children. Assigning the same stem again removes this view as a delegate
            // and then adds it back.
            field?.removeDelegate(this)
            field = value
            value?.addDelegate(this)
            fadeView.stem = stem
            slidingView.stem = stem
            sideView.stem = stem
        }
    override var id: String = ""

    private val fadeView = SwitchBarView(context)
    private val slidingView = FixtureTeamsLabel(context)
    private val sideView = ShortScoreView2(context)

    /**
     * This value is passed as the last argument to every tween in both animation directions.
     */
    private var animationFactor = 0.2f
    private var animated = false
    override var itemSelected = false
    private var activeAnimationGroup: AnimationGroup? = null

    override fun onFirstAttach() {
        // On each UiState change the width is set to the reported width minus 25.
        UiState.registerObserver(this, updater = { width = it.width - 25 })
        layout = verticalStack()

        // Children and the tap handler are attached only when the stem has a count field. A count
        // above zero enables animation, so "3" animates, while "0" or a non-numeric value does
        // not.
        stem?.let { stem ->
            stem.stemData.getString(ComponentRegistry.countKey)?.let { count ->
                StemLookup.buildStyleKey(stem)?.let { id = it }
                animated = (count.toIntOrNull() ?: 0) > 0

                container.height = height
                addChild(container)
                container.addChild(fadeView)
                container.addChild(slidingView)
                container.addChild(sideView)
                tapHandler = { onTapToggle() }
            }
        }
    }

    fun onPrepared() {}

    override fun animateScaling(originalScaling: Float, targetScaling: Float) {}

    override fun applyScaleRatio(ratio: Float) {}

    private fun onTapToggle() {
        // Tapping an inactive item activates it and applies the bold format. Tapping an active
        // item only clears active and leaves the format unchanged. In both cases the delegate is
        // told about the current stem.
        if (!active) {
            active = true
            applyNormalFormat()
        } else {
            active = false
        }

        stem?.let { stem ->
            delegate?.onItemStemChanged(this@SwitcherItemView2, stem)
        }
    }

    override fun animateSelection(fromStart: Boolean) {
        markGraphicsInvalidated()
        fadeView.includeInLayout = false
        if (fromStart) {
            // Starting from the beginning hides the bar at once, with no tween.
            fadeView.alpha = 0f
        } else {
            // Non-animated items return here and keep their current bar alpha.
            if (!animated) return
            // Finishing the previous group first stops two groups from driving the same
            // properties.
            activeAnimationGroup?.finish()
            // Slide the label back while the bar fades out
            activeAnimationGroup = AnimationGroup(
                list = arrayOf(
                    createTween({ slidingView.x = it }, { 9f }, { 0f }, animationFactor),
                    createTween({ fadeView.alpha = it }, { 1f }, { 0f }, animationFactor).apply {
                        // Once the fade ends, the children are updated and the layout is
                        // validated.
                        onComplete {
                            requestChildUpdate()
                            forceValidation()
                        }
                    }
                )
            )
        }
    }

    override fun resetAnimation() {
        fadeView.includeInLayout = true
        // Non-animated items show the bar at full alpha at once.
        if (!animated) {
            fadeView.alpha = 1f
            return
        }
        activeAnimationGroup?.finish()
        // Slide the label out while the bar fades in
        activeAnimationGroup = AnimationGroup(
            list = arrayOf(
                createTween({ slidingView.x = it }, { 0f }, { 9f }, animationFactor),
                createTween({ fadeView.alpha = it }, { 0f }, { 1f }, animationFactor).apply {
                    onComplete {
                        requestChildUpdate()
                        forceValidation()
                    }
                }
            )
        )
    }

    override fun applyNormalFormat() {
        // This method applies bold text and sets itemSelected to true. applySelectedFormat does
        // the reverse.
        markGraphicsInvalidated()
        slidingView.useBoldFormat()
        sideView.applyBoldRightFormat()
        itemSelected = true
    }

    override fun applySelectedFormat() {
        markGraphicsInvalidated()
        slidingView.useRegularFormat()
        sideView.applyRightFormat()
        itemSelected = false
    }

    override val extraCardHeaderSpaceNeeded: Float
        get() {
            val count = stem?.stemData?.getString(ComponentRegistry.countKey)
            // Only a count of exactly "0" asks for 20 units of extra header space. Any other
            // value, or a missing count, gives 0.
            return if (count == "0") 20.0f else 0.0f
        }

    override fun onRemoved() {
        // Cleanup runs only when there is no superview. Clearing the stem unbinds this view and
        // its children, and the subscription under topicKey is dropped.
        if (superview == null) {
            stem = null
            GlobalState.messageHandler.unsubscribe(topicKey)
        }
        super.onRemoved()
    }
}
