/*
 * Builds a fixed-height switcher row that shows two sides of a fixture mirrored around its centre
 * line: each side has a name, a large score, a thin coloured bar, and a smaller name line, and a
 * centre countdown-and-badge group sits between them. Data flows from TopicStem updates into the
 * score and name cells, which split the stem's score string into two name/score pairs. The score
 * cells report their measured score width back through WidthListener. The item keeps only the
 * widest width seen and pushes it to both cells and both bars, so the two halves stay symmetric. A
 * stem must be assigned before first attach, because every child is built inside onFirstAttach
 * only when a stem is present.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.verticalStack

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SingleLineTextView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.withAfterCallback
import kotlin.math.floor

/**
 * Row-level switcher item; the nested cell and bar classes below are only composed here.
 */
class LateralSwitcherItem4(context: Context) : BaseSwitcherItem(context), WidthListener {
    private val homeScoreCell = HomeScoreCell(context)
    private val awayScoreCell = AwayScoreCell(context)
    /**
     * Shared score column width; it only ever grows, via onWidthChanged, and the setter forwards
     * the new value to both bars.
     */
    private var scoreWidth = 0f
        set(value) {
            field = value
            homeBar.scoreWidth = value
            awayBar.scoreWidth = field
        }

    private val homeNameCell = HomeNameCell(context)
    private val awayNameCell = AwayNameCell(context)

    private var homeBar = ScoreBar(context)
    private var awayBar = ScoreBar(context)

    private val centerGroup = LayoutView(context)
    private val centerText = CountdownView(context)
    private val centerBadge = LateralSwitcherIconView(context)

    override var animationGroup: AnimationGroup? = null
    override var itemSelected = false
    override var idealScaleFactor = 0.0f
    override var delegate: SwitcherDelegate? = null
    override var active = false

    private var animating = false

    /**
     * Moves this item's delegate registration from the old stem to the new one, then hands the
     * same stem to all four cells, which register themselves through their own setters. The centre
     * views get the stem only in onFirstAttach.
     */
    override var stem: TopicStem? = null
        set(value) {
            field?.removeDelegate(this)
            field = value
            value?.addDelegate(this)

            homeScoreCell.stem = field
            awayScoreCell.stem = field
            homeNameCell.stem = field
            awayNameCell.stem = field
        }

    override var id = ""
    override var selectedIndicatorOffset = -6f

    private val animationDuration = 0.5f

    fun selectItem() {
        itemSelected = true
        active = true
    }

    /**
     * Fades the centre group out while both bars fade in over animationDuration, and clears
     * active; resetAnimation is the mirror image.
     */
    override fun animateSelection(fromStart: Boolean) {
        animating = true
        active = false

        AnimationGroup(
            Easing.easeInOutFunction, animationDuration, list = arrayOf(
            createTween({ centerGroup.alpha = it }, { 1f }, { 0f }),
            createTween({ homeBar.alpha = it }, { 0f }, { 1f }),
            createTween({ awayBar.alpha = it }, { 0f }, { 1f })
        ))
    }

    override fun resetAnimation() {
        animating = false
        active = true

        AnimationGroup(
            Easing.easeInOutFunction, animationDuration, list = arrayOf(
            createTween({ homeBar.alpha = it }, { 1f }, { 0f }),
            createTween({ awayBar.alpha = it }, { 1f }, { 0f }),
            createTween({ centerGroup.alpha = it }, { 0f }, { 1f })
        ))
    }

    /**
     * Width reports arrive from both score cells, and only a larger width is kept. For example,
     * reports of 14 then 12 leave scoreWidth at 14 and each bar at 25, since the bars add the 11f
     * align gap used inside the cells.
     */
    override fun onWidthChanged(width: Float) {
        if (width > scoreWidth) {
            scoreWidth = width
            homeScoreCell.scoreWidth = scoreWidth
            awayScoreCell.scoreWidth = scoreWidth
            homeBar.scoreWidth = scoreWidth + 11f
            awayBar.scoreWidth = scoreWidth + 11f

            // Re-runs onChildrenUpdate so the bars are repositioned against the new width.
            requestChildUpdate()
        }
    }

    override fun onFirstAttach() {
        // Keeps the row 20 narrower than the UI state width on every change.
        UiState.registerObserver(this) { width = it.width - 20 }

        stem?.let {
            height = 62f

            // The id is only replaced when a style key can be built from the stem; otherwise it
            // stays empty.
            StemLookup.buildStyleKey(it)?.let { styleKey -> id = styleKey }

            val scoreContainerView = LayoutView(context).apply {
                // keeps the score row vertically centred
                layout = createGapLayout().withAfterCallback { y = 18 - (height - 20) / 2 }
                percentWidth = ScreenMetrics.fullWidthPercent

                this@LateralSwitcherItem4.addChild(this)
            }

            scoreContainerView.addChild(homeScoreCell.apply {
                scoreListener = this@LateralSwitcherItem4
            })

            scoreContainerView.addChild(awayScoreCell.apply {
                scoreListener = this@LateralSwitcherItem4
            })

            val nameContainerView = LayoutView(context).apply {
                // Positioned by its own vertical stack rather than by the item's layout, so it
                // overlaps the score row instead of pushing it down.
                includeInLayout = false
                layout = verticalStack(12f, 40f)
                percentWidth = ScreenMetrics.fullWidthPercent

                this@LateralSwitcherItem4.addChild(this)
            }

            nameContainerView.addChild(homeNameCell)
            nameContainerView.addChild(awayNameCell)

            // Plain 21-high spacer that takes part in the item's layout.
            addChild(ComponentView(context).apply {
                height = 21f
            })

            // Two-unit strip at y 59 that holds both bars, ending at 61 inside the 62-high row.
            val progressContainerView = ComponentView(context).apply {
                y = 59f
                includeInLayout = false
                percentWidth = ScreenMetrics.fullWidthPercent
                height = 2f

                this@LateralSwitcherItem4.addChild(this)
            }

            // Bar colours come from the stem, home first and away second.
            val (homeColor, awayColor) = parseScoreIcons(it)

            // The bars are rebuilt here, so any width set on the earlier placeholder bars is lost;
            // the next onWidthChanged pushes the width again.
            homeBar = ScoreBar(context).apply {
                barColor = homeColor

                progressContainerView.addChild(this)
            }

            awayBar = ScoreBar(context).apply {
                barColor = awayColor

                progressContainerView.addChild(this)
            }

            // Tapping toggles active. Becoming active also runs applyNormalFormat, which sets
            // itemSelected, and the delegate is told about the stem in either case.
            tapHandler = {
                if (!active) {
                    active = true
                    applyNormalFormat()
                } else {
                    active = false
                }
                stem?.let { tappedStem ->
                    delegate?.onItemStemChanged(this, tappedStem)
                }
            }

            centerGroup.apply {
                // keeps the centre group horizontally centred in the item
                layout = verticalStack(4f).withAfterCallback {
                    // For example, an item width of 300 and a group width of 61 give x =
                    // floor(119.5) = 119.
                    centerGroup.x = floor((this@LateralSwitcherItem4.width - centerGroup.width) / 2f)
                }
                includeInLayout = false
                alpha = 0f

                // Inserted at index 0, ahead of the other children, and starts fully transparent
                // until resetAnimation fades it in.
                this@LateralSwitcherItem4.addSubviewAt(this, 0)
            }

            centerText.apply {
                y = 0f
                stem = it
                textFormat = smallDefaultFormat
                autosizeToTextHeight = true
                autosizeToTextWidth = true

                centerGroup.addChild(this)
            }

            centerBadge.apply {
                stem = it

                centerGroup.addChild(this)
            }
        }
    }

    /**
     * The two format methods set active and itemSelected to opposite values after invalidating.
     */
    override fun applyNormalFormat() {
        onInvalidated()
        active = true
        itemSelected = true
    }

    override fun applySelectedFormat() {
        onInvalidated()
        active = false
        itemSelected = false
    }

    override fun applyScaleRatio(ratio: Float) {
    }

    /**
     * Centres the group and places the bars so they meet at the midline. For example, a width of
     * 300 and a scoreWidth of 14 put homeBar at x 125, so its 25-wide span ends at 150, where
     * awayBar starts.
     */
    override fun onChildrenUpdate() {
        super.onChildrenUpdate()

        centerGroup.x = floor(width / 2f - centerGroup.width / 2f)
        homeBar.x = floor(width / 2f - (scoreWidth + 11f))
        awayBar.x = floor(width / 2f)
    }

    /**
     * Drops the stem only once fully detached, which unregisters this item from the stem's
     * delegates.
     */
    override fun onRemoved() {
        if (superview == null) {
            stem = null
        }
        super.onRemoved()
    }

    /**
     * Shared name line: it parses the name half of each score pair and leaves the choice of which
     * one to show to subclasses.
     */
    open class NameCell(context: Context) : LayoutView(context), StemObserver {
        var titleText = AutosizeTextView(context)

        override var stem: TopicStem? = null
            set(value) {
                field?.removeDelegate(this)
                field = value
                // A null assignment only unregisters; no relayout is requested.
                value?.let {
                    field?.addDelegate(this)
                    markLayoutPending()
                }
            }

        override fun onStemDetached() = Unit

        /**
         * Any update carrying a score, score detail or event state string flags a reparse on the
         * next layout pass.
         */
        override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
            if (updateData.getString(ComponentRegistry.score) != null || updateData.getString(ComponentRegistry.scoreDetail) != null || updateData.getString(ComponentRegistry.eventState) != null) {
                scoreChanged = true
            }
        }

        /**
         * Starts true so the first layout pass parses the current score even without an update.
         */
        private var scoreChanged = true
            set(value) {
                field = value
                markLayoutPending()
            }

        var nameParts: Array<String>? = null

        override fun onFirstAttach() {
            layout = createGapLayout()
            percentWidth = ScreenMetrics.fullWidthPercent

            titleText.apply {
                autosizeToTextHeight = true
                percentWidth = ScreenMetrics.fullWidthPercent
                textFormat = smallRightFormat
                this@NameCell.addChild(this)
            }
        }

        /**
         * The flag is cleared before the early returns, so a missing stem or score skips parsing
         * until the next qualifying update. Only exactly two pairs of two entries are accepted;
         * element 0 of each pair is taken as the name.
         */
        override fun onLayoutChildren() {
            if (scoreChanged) {
                scoreChanged = false
                val currentStem = stem ?: return
                val scoreValue = currentStem.stemData.getString(ComponentRegistry.score) ?: return
                val scores = parseScorePairs(scoreValue)
                if (scores.size == 2 && scores[0].size == 2 && scores[1].size == 2) {
                    nameParts = arrayOf(scores[0][0], scores[1][0])
                }
            }
        }
    }

    class HomeNameCell(context: Context) : NameCell(context) {
        override fun onLayoutChildren() {
            super.onLayoutChildren()
            titleText.apply {
                // Shows the first name part only, and leaves the text unchanged when nothing has
                // been parsed.
                nameParts?.take(1)?.forEach {
                    text = it
                }
            }
        }
    }

    class AwayNameCell(context: Context) : NameCell(context) {
        override fun onFirstAttach() {
            super.onFirstAttach()
            titleText.apply {
                textFormat = smallLeftFormat
            }
        }

        override fun onLayoutChildren() {
            super.onLayoutChildren()
            titleText.apply {
                // drop(1) of the two-element array leaves just the away name.
                nameParts?.drop(1)?.forEach {
                    text = it
                }
            }
        }
    }

    /**
     * Shared score side: titleText holds the score digits, and scoreText holds the team name taken
     * from the fixture name.
     */
    open class ScoreCell(context: Context) : LayoutView(context), StemObserver {
        var titleText = AutosizeTextView(context)
        var scoreText = SingleLineTextView(context)

        var scoreListener: WidthListener? = null

        override var stem: TopicStem? = null
            set(value) {
                field?.removeDelegate(this)
                field = value
                value?.let {
                    field?.addDelegate(this)
                    markLayoutPending()
                }
            }

        /**
         * Column width for the score digits, set by the parent item; changing it re-runs
         * onChildrenUpdate.
         */
        var scoreWidth = 1f
            set(value) {
                field = value
                requestChildUpdate()
            }

        override fun onStemDetached() = Unit

        override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
            if (updateData.getString(ComponentRegistry.score) != null || updateData.getString(ComponentRegistry.scoreDetail) != null || updateData.getString(ComponentRegistry.eventState) != null) {
                scoreChanged = true
            }
        }

        var scoreChanged = true
            set(value) {
                field = value
                markLayoutPending()
            }

        /**
         * Gives the score column scoreWidth and the name the remainder. For example, a cell width
         * of 150 and a scoreWidth of 14 leave 150 - 14 - 17 = 119 for the name.
         */
        override fun onChildrenUpdate() {
            titleText.width = scoreWidth

            // 11f for score align gap, 6f for score padding gap
            scoreText.width = width - scoreWidth - 11f - 6f

            super.onChildrenUpdate()
            requestLayoutIfNeeded()
        }

        /**
         * Tries the delimiters in order and splits on the first one found, so " vs " wins over the
         * bare "vs". "Reds v Blues" gives ["Reds", "Blues"]. With no delimiter present, two empty
         * strings are returned, so indexing [0] or [1] still works.
         */
        fun splitFixture(fixtureName: String): Array<String> {
            val delimiters = arrayOf(" @ ", " v ", " V ", " vs ", " VS ", "vs", "-")
            var items: Array<String> = arrayOf("", "")
            for (delimiter in delimiters) {
                if (fixtureName.contains(delimiter)) {
                    items = fixtureName.split(delimiter).toTypedArray()
                    break
                }
            }
            return items
        }
    }

    /**
     * Home layout reads name, 11 gap, score, 6 gap, mirroring the away cell.
     */
    class HomeScoreCell(context: Context) : ScoreCell(context) {
        override fun onFirstAttach() {
            layout = createGapLayout()
            percentWidth = ScreenMetrics.fullWidthPercent

            scoreText.apply {
                autosizeToTextHeight = true
                textFormat = rightBoldFormat
                numberOfLines = 2
                this@HomeScoreCell.addChild(this)
            }

            ComponentView(context).apply {
                height = 20f
                width = 11f
                this@HomeScoreCell.addChild(this)
            }

            titleText.apply {
                height = 26f
                textFormat = centerHeavyFormat
                text = "0"
                this@HomeScoreCell.addChild(this)
            }

            // The name is filled once at attach from the fixture name; later updates do not
            // refresh it.
            stem?.stemData?.getString(ComponentRegistry.fixtureName)?.let {
                scoreText.text = splitFixture(it)[0]
            }

            ComponentView(context).apply {
                height = 20f
                width = 6f
                this@HomeScoreCell.addChild(this)
            }
        }

        /**
         * Same parse rule as NameCell. The home score is element 1 of the first pair.
         */
        override fun onLayoutChildren() {
            if (scoreChanged) {
                scoreChanged = false
                val currentStem = stem ?: return
                val scoreValue = currentStem.stemData.getString(ComponentRegistry.score) ?: return
                val scores = parseScorePairs(scoreValue)
                if (scores.size == 2 && scores[0].size == 2 && scores[1].size == 2) {
                    titleText.apply {
                        text = scores[0][1]
                    }
                    // Posting runs the width report on the main queue instead of inside this
                    // layout pass.
                    GlobalState.mainQueue.post {
                        scoreListener?.onWidthChanged(titleText.getTextStyle().width.toFloat())
                    }
                }
            }
        }
    }

    /**
     * Away layout reads 6 gap, score, 11 gap, name, so the scores sit next to the centre line.
     */
    class AwayScoreCell(context: Context) : ScoreCell(context) {
        override fun onFirstAttach() {
            layout = createGapLayout()
            percentWidth = ScreenMetrics.fullWidthPercent

            ComponentView(context).apply {
                height = 20f
                width = 6f
                this@AwayScoreCell.addChild(this)
            }

            titleText.apply {
                height = 26f
                autosizeToTextWidth = true
                textFormat = centerHeavyFormat
                text = "0"
                this@AwayScoreCell.addChild(this)
            }

            ComponentView(context).apply {
                height = 20f
                width = 11f
                this@AwayScoreCell.addChild(this)
            }

            scoreText.apply {
                autosizeToTextHeight = true
                textFormat = wrappedNameFormat
                numberOfLines = 2
                this@AwayScoreCell.addChild(this)
            }

            stem?.stemData?.getString(ComponentRegistry.fixtureName)?.let {
                scoreText.text = splitFixture(it)[1]
            }
        }

        override fun onLayoutChildren() {
            if (scoreChanged) {
                scoreChanged = false
                val currentStem = stem ?: return
                val scoreValue = currentStem.stemData.getString(ComponentRegistry.score) ?: return
                val scores = parseScorePairs(scoreValue)
                if (scores.size == 2 && scores[0].size == 2 && scores[1].size == 2) {
                    titleText.apply {
                        text = scores[1][1]
                    }
                    GlobalState.mainQueue.post {
                        scoreListener?.onWidthChanged(titleText.getTextStyle().width.toFloat())
                    }
                }
            }
        }

        /**
         * Takes a further 40 off the away name width after the shared calculation. For example,
         * 119 becomes 79.
         */
        override fun onChildrenUpdate() {
            super.onChildrenUpdate()
            scoreText.width -= 20f * 2f
        }
    }

    /**
     * Two-unit-high filled bar whose width follows scoreWidth; the parent item sets its colour and
     * x.
     */
    class ScoreBar(context: Context) : ComponentView(context) {
        var barColor = ThemePresets.PresetWhite
            set(value) {
                field = value
                markGraphicsInvalidated()
            }

        var scoreWidth = 1f
            set(value) {
                field = value
                requestChildUpdate()
                markGraphicsInvalidated()
            }

        var drawingRect = ScaledRect(0f, 0f, 1f, 2f)

        /**
         * The drawn rectangle is recomputed on each frame update so it tracks the current
         * scoreWidth.
         */
        override fun updateFrame() {
            super.updateFrame()
            drawingRect.setScaledBounds(0f, 0f, scoreWidth, 2f)
        }

        override fun onFirstAttach() {
            height = 2f
            width = scoreWidth
            markGraphicsInvalidated()
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.fillRect(drawingRect, barColor)
        }

        /**
         * Keeps the view width equal to scoreWidth whenever a child update is requested.
         */
        override fun onChildrenUpdate() {
            width = scoreWidth
        }
    }

    /**
     * Shared text styles. The score digits use the heavy centred clipping style, and the names use
     * the bold left, right or word-wrapping styles.
     */
    companion object {
        val smallDefaultFormat = TextStyle(font = FontCache.Default(11f), color = ThemePresets.PresetSienna1, alignment = Gravity.left)

        val wrappedNameFormat =
            TextStyle(font = FontCache.DefaultBold(13f), color = ThemePresets.PresetWhite, alignment = Gravity.left, lineBreakMode = LineBreakMode.byWordWrapping)

        val rightBoldFormat = TextStyle(font = FontCache.DefaultBold(13f), color = ThemePresets.PresetWhite, alignment = Gravity.right)

        val smallRightFormat = TextStyle(font = FontCache.DefaultBold(11f), color = ThemePresets.PresetDeepNavy1, alignment = Gravity.right)

        val centerHeavyFormat =
            TextStyle(font = FontCache.DefaultHeavy(22f), color = ThemePresets.PresetWhite60Alt, alignment = Gravity.center, lineBreakMode = LineBreakMode.byClipping)

        val smallLeftFormat =
            TextStyle(font = FontCache.DefaultBold(11f), color = ThemePresets.PresetDeepNavy1, alignment = Gravity.left)
    }
}
