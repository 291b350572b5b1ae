/*
 * Draws an animated loading strip: a 4-unit top bar holding a progress segment at most 75 wide,
 * and a bottom bar carrying a centred label. onFirstAttach builds the hierarchy and starts a tween
 * over both bars' y. Each onChildrenUpdate sets travelDistance to width + 75 and rebuilds the
 * sweep, and when the sweep's x tween completes, it swaps travelDistance with startOffset and
 * rebuilds, so the segment keeps running back and forth. animateRemoval collapses the view and,
 * after its last tween, detaches it and calls the given callback.
 */
package app.ui.animation

import android.content.Context
import app.loadingbar.LoadingBar
import app.theme.ThemePresets
import com.calbeza.feature.startup.R
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.defaultEase

class SlidingBarView(context: Context) : LoadingBar(context) {

    /**
     * Used for the 50-unit drop in getBottomEdge and, minus 4, for the 46 returned by
     * adjustedBarHeight.
     */
    private val barHeight = 50f
    private val ratio = 0.35f
    private var travelDistance = 0f
    /**
     * Left-side target for the segment's x: at -75, a 75-wide segment ends exactly at x = 0. It is
     * swapped with travelDistance after each sweep.
     */
    private var startOffset = -75f

    private val topBar = ComponentView(context)
    private val progressBar = ComponentView(context)
    private val bottomBar = ComponentView(context)
    private val label = AttributedTextField(context)

    private val adjustedBarHeight get() = barHeight - 4

    override fun onFirstAttach() {
        markTransparent()

        percentWidth = ScreenMetrics.fullPercent()
        // height must be set before bottomBar.height is derived from it below.
        height = defaultHeight

        topBar.height = 4f
        topBar.backgroundColor = ThemePresets.PresetMaroon1
        topBar.y = 50f

        // Copies the top bar's 4-unit height, so topBar.height has to be assigned first.
        progressBar.height = topBar.height
        progressBar.backgroundColor = ThemePresets.PresetSand1
        topBar.addChild(progressBar)

        bottomBar.height = height - topBar.height
        bottomBar.backgroundColor = ThemePresets.PresetPlumWine1
        // Puts the bottom bar directly under the top bar: 4 + 50 = 54.
        bottomBar.y = topBar.height + 50f

        label.text = resources.getString(R.string.displaying_events)
        label.textFormat = TextStyle(
            FontCache.getSized(12f), ThemePresets.PresetWhite,
            Gravity.center
        )
        bottomBar.addChild(label)

        addChild(topBar)
        addChild(bottomBar)

        startAnimation()
    }

    override fun onChildrenUpdate() {
        // With a width of 400, the segment travels to x = 475, fully past the right edge for a
        // segment at most 75 wide.
        travelDistance = width + 75
        rebuildAnimations()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // Widths follow the drawn rect on each pass, and the label is sized to fill the bottom
        // bar.
        bottomBar.width = rect.width()
        topBar.width = rect.width()

        label.width = bottomBar.width + 0
        label.height = bottomBar.height + 0

        ComponentView.alignment.placeBelow(topBar, bottomBar)
    }

    override fun animateRemoval(removalCallback: () -> Unit) {
        // Builds four tweens of 0.35 each: the view's y goes toward y + 50, its height toward 0,
        // the bottom bar's y toward 0 and the top bar's y toward 46. Only the last tween gets the
        // completion handler that detaches the view and runs removalCallback.
        AnimationGroup(
            list = arrayOf(
                createTween({ setViewY(this, it) }, { getViewY(this) }, { getBottomEdge(this) }, ratio, defaultEase),
                createTween({ setViewHeight(this, it) }, { getViewHeight(this) }, { getStartHeight() }, ratio, defaultEase),
                createTween({ applyBottomBarY(this, it) }, { readBottomBarY(this) }, { getMinOffset() }, ratio, defaultEase),
                createTween({ applyTopBarY(this, it) }, { readTopBarY(this) }, { getAdjustedBarHeight(this) }, ratio)
                    .also { it.onComplete { completeWith(this, removalCallback) } }
            )
        )
    }

    private fun startAnimation() {
        // Moves both bars together using the values 46 and 0, and setBarsY keeps the bottom bar 4
        // below the top bar.
        createTween({ setBarsY(this, it) }, { getEndHeight() }, { getMinOffset() }, 0.35f)
    }

    private fun rebuildAnimations() {
        // The start x and the target are captured as locals now, so a later swap does not alter a
        // group that is already built.
        val startX = progressBar.x
        val td = travelDistance
        // After a 0.5 delay, the width grows from 0.6 to 1 of 75 (45 to 75), then shrinks back to
        // 45 through buildMoveAnimation. Meanwhile x runs over 1.0 from its current value to td,
        // and when x finishes, swapOffsets reverses the direction.
        AnimationGroup(
            list = arrayOf(
                createTween({ setProgressWidth(this, it) }, { getSlowFactor() }, { getFullFactor() }, 0.5f, delay = 0.5f)
                    .then { buildMoveAnimation(this) },
                createTween({ applyProgressX(this, it) }, { echoFloat(startX) }, { echoFloatAlt(td) }, 1.0f, delay = 0.5f)
                    .also { it.onComplete { swapOffsets(this) } }
            )
        )
    }

    companion object {
        fun getTopBarY(bar: SlidingBarView): Float {
            return bar.topBar.y
        }

        fun setProgressWidth(bar: SlidingBarView, fraction: Float) {
            bar.progressBar.width = 75f * fraction
        }

        fun getBarsBottom(bar: SlidingBarView): Float {
            return getBottomEdge(bar)
        }

        private fun applyBarsY(bar: SlidingBarView, y: Float) {
            bar.topBar.y = y
            bar.bottomBar.y = y + 4f
        }

        private fun getEndHeight(): Float {
            return 46f
        }

        private fun getStartHeight(): Float {
            return 0f
        }

        private fun setViewY(bar: SlidingBarView, value: Float) {
            bar.y = value
        }

        private fun getViewY(bar: SlidingBarView): Float {
            return bar.y
        }

        private fun readTopBarY(bar: SlidingBarView): Float {
            return bar.topBar.y
        }

        private fun getAdjustedBarHeight(bar: SlidingBarView): Float {
            return bar.adjustedBarHeight
        }

        /**
         * Detaches the view before the callback runs, so the callback sees it already removed.
         */
        private fun completeWith(bar: SlidingBarView, callback: () -> Unit) {
            bar.removeFromParent()
            callback()
        }

        /**
         * A bar at y = 100 gives 150.
         */
        private fun getBottomEdge(bar: SlidingBarView): Float {
            return bar.y + bar.barHeight
        }

        private fun setViewHeight(bar: SlidingBarView, value: Float) {
            bar.height = value
        }

        private fun getViewHeight(bar: SlidingBarView): Float {
            return bar.height
        }

        private fun getMinOffset(): Float {
            return 0f
        }

        private fun applyBottomBarY(bar: SlidingBarView, y: Float) {
            bar.bottomBar.y = y
        }

        private fun readBottomBarY(bar: SlidingBarView): Float {
            return bar.bottomBar.y
        }

        private fun getZeroFraction(): Float {
            return 0f
        }

        private fun applyTopBarY(bar: SlidingBarView, y: Float) {
            bar.topBar.y = y
        }

        private fun applyProgressWidth(bar: SlidingBarView, fraction: Float) {
            bar.progressBar.width = 75f * fraction
        }

        private fun getSlowFactor(): Float {
            return 0.6f
        }

        private fun getFullFactor(): Float {
            return 1f
        }

        /**
         * Shrinks the segment from 1 to 0.6 of 75, that is from 75 to 45, over 0.5.
         */
        private fun createMoveAnimation(bar: SlidingBarView): Tween {
            return createTween({ applyProgressWidthScaled(bar, it) }, { getUnitScale() }, { getMediumFactor() }, 0.5f)
        }

        private fun applyProgressWidthScaled(bar: SlidingBarView, scaledFraction: Float) {
            bar.progressBar.width = scaledFraction * 75f
        }

        private fun getUnitScale(): Float {
            return 1f
        }

        private fun getMediumFactor(): Float {
            return 0.6f
        }

        private fun applyProgressX(bar: SlidingBarView, x: Float) {
            bar.progressBar.x = x
        }

        private fun echoFloat(f: Float): Float {
            return f
        }

        private fun echoFloatAlt(value: Float): Float {
            return value
        }

        /** Reverses the scroll direction by swapping the two offsets, then restarts the sweep. */
        private fun swapOffsets(bar: SlidingBarView) {
            // Example with a width of 400: travelDistance 475 and startOffset -75 become -75 and
            // 475, so the next sweep runs back to -75, and the following swap restores 475.
            val tmp = bar.travelDistance
            bar.travelDistance = bar.startOffset
            bar.startOffset = tmp
            bar.rebuildAnimations()
        }

        fun getBottomBarY(bar: SlidingBarView): Float {
            return bar.bottomBar.y
        }

        /**
         * Each call swaps the offsets and builds a new AnimationGroup at once, without waiting for
         * a running sweep to end.
         */
        fun reverseScroll(bar: SlidingBarView) {
            swapOffsets(bar)
        }

        fun updateProgressWidth(bar: SlidingBarView, scaledFraction: Float) {
            applyProgressWidthScaled(bar, scaledFraction)
        }

        fun setTopBarY(bar: SlidingBarView, y: Float) {
            applyTopBarY(bar, y)
        }

        fun setBottomBarY(bar: SlidingBarView, y: Float) {
            applyBottomBarY(bar, y)
        }

        fun setBarsY(bar: SlidingBarView, y: Float) {
            applyBarsY(bar, y)
        }

        fun buildMoveAnimation(bar: SlidingBarView): Tween {
            return createMoveAnimation(bar)
        }

        fun finishRemoval(bar: SlidingBarView, callback: () -> Unit) {
            completeWith(bar, callback)
        }

        fun setProgressX(bar: SlidingBarView, x: Float) {
            applyProgressX(bar, x)
        }

        /**
         * Always 46, which is barHeight minus 4 and the same value the top bar is moved toward
         * during removal.
         */
        fun getTravelHeight(bar: SlidingBarView): Float {
            return getAdjustedBarHeight(bar)
        }
    }
}
