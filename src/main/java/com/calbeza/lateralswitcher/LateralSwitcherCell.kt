/*
 * Shows one fixture as a switcher cell. It holds home and away score cells side by side, and home
 * and away name lines stacked outside the layout flow. Under them sit two 2-high coloured bars
 * that meet at the centre, and a hidden detail group fades in when the cell is selected. The
 * TopicStem set on the cell goes to every score and name cell, and each one marks itself dirty on
 * score-related updates and re-parses the score component on its next layout. A score cell posts
 * its measured text width back through WidthListener, and the cell keeps the largest width plus 6
 * as the length of both bars. onFirstAttach builds the view tree and builds nothing without a
 * stem, so the stem must be set before the first attach.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.horizontalFill

import com.calbeza.gen6.ui.verticalStack

import com.calbeza.gen6.ui.y

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SingleLineTextView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.withAfterCallback
import com.calbeza.gen6.ui.createTween
import kotlin.math.floor
import app.theme.ThemePresets

class LateralSwitcherCell(context: Context) : BaseSwitcherItem(context), WidthListener {

    /**
     * Widest score text reported so far, plus 6. The setter copies it to both bars, so they always
     * share one length.
     */
    private var scoreWidth: Float = 0.0f
        set(value) {
            field = value
            homeBar.scoreWidth = value
            awayBar.scoreWidth = field
        }
    override var selectedIndicatorOffset: Float = -2f
    private var animationDuration: Float = 0.5f
    private var animatedOut: Boolean = false
    override var id: String = ""
    override var animationGroup: AnimationGroup? = null

    private var homeScoreCell: HomeScoreCell = HomeScoreCell(context)

    private var awayScoreCell: AwayScoreCell = AwayScoreCell(context)

    private var homeBar: ScoreBar = ScoreBar(context)
    private var awayBar: ScoreBar = ScoreBar(context)
    private var homeNameCell: HomeNameCell = HomeNameCell(context)

    private var awayNameCell: AwayNameCell = AwayNameCell(context)
    private var scoreGroup: LayoutView = LayoutView(context)
    private var detailLabel: StemTextView = StemTextView(context)
    private var stemLabel: LateralSwitcherIconView = LateralSwitcherIconView(context)

    /**
     * The setter drops this cell from the old stem's delegates before registering on the new one,
     * so it is not left on a stale stem. It then hands the same stem to all four child cells.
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

    override var delegate: SwitcherDelegate? = null
    override var idealScaleFactor: Float = 0f
    override var itemSelected: Boolean = false
    override var active: Boolean = false

    /**
     * A score cell calls this through the main queue after its score text changes. Only growth is
     * applied: a width of 40 gives 46, which replaces a stored 40, but a later report of 30 (36)
     * is ignored, so the bars never shrink.
     */
    override fun onWidthChanged(width: Float) {
        val adjusted = width + 6.0f
        if (adjusted > scoreWidth) {
            scoreWidth = adjusted
            homeBar.scoreWidth = scoreWidth
            homeBar.scoreWidth = scoreWidth
            // Re-runs onChildrenUpdate so both bars are repositioned around the centre at their
            // new length.
            requestChildUpdate()
        }
    }

    override fun applyScaleRatio(ratio: Float) {
    }

    fun select() {
        itemSelected = true
        active = true
    }

    /**
     * The width observer is registered before the stem check. It keeps the cell 20 narrower than
     * the UI width even when no stem is set and nothing else is built.
     */
    override fun onFirstAttach() {
        UiState.registerObserver(this) { width = it.width - 20 }
        val s = stem ?: return
        // Fixed 62-high cell. The bar container at y 59 with height 2 fills its bottom rows.
        height = 62f
        StemLookup.buildStyleKey(s)?.let { id = it }

        val scoreContainer = LayoutView(context)
        // This runs after each horizontal layout and centres the row on its real height around y
        // 18. A 30-high row gets y 18 - 5 = 13, and a 20-high row gets 18.
        scoreContainer.layout = withAfterCallback(horizontalFill()) {
            scoreContainer.y = 18 - (scoreContainer.height - 20) / 2
        }
        scoreContainer.percentWidth = ScreenMetrics.fullWidth
        addChild(scoreContainer)
        // Score cells report their text width here, and that width drives the bar length.
        homeScoreCell.parentItem = this
        awayScoreCell.parentItem = this
        scoreContainer.addChild(homeScoreCell)
        scoreContainer.addChild(awayScoreCell)

        val nameContainer = LayoutView(context)
        // Kept out of this cell's own layout flow, so the name lines do not push the score row or
        // the spacer.
        nameContainer.includeInLayout = false
        nameContainer.layout = verticalStack(12f, 40f)
        nameContainer.percentWidth = ScreenMetrics.fullWidth
        addChild(nameContainer)
        nameContainer.addChild(homeNameCell)
        nameContainer.addChild(awayNameCell)

        val spacer = ComponentView(context)
        // The only flow child after the score row. It reserves vertical space in the cell's
        // layout.
        spacer.height = 21f
        addChild(spacer)

        val barContainer = ComponentView(context)
        barContainer.y = 59f
        barContainer.includeInLayout = false
        barContainer.percentWidth = ScreenMetrics.fullWidth
        barContainer.height = 2f
        addChild(barContainer)

        // Entry 0 colours the home bar and entry 1 the away bar.
        val bars = ScoreStemHelper.colorsForStem(s)
        // New bars are created here and replace the instances made at construction. scoreWidth
        // pushes to whichever bars are current.
        homeBar = ScoreBar(context)
        homeBar.barStyle = bars[0]
        barContainer.addChild(homeBar)
        awayBar = ScoreBar(context)
        awayBar.barStyle = bars[1]
        barContainer.addChild(awayBar)

        // Tapping an inactive cell makes it active and applies the normal format, while tapping an
        // active cell only clears active. Both paths notify the delegate with the stem captured at
        // attach.
        tapHandler = {
            if (!active) {
                active = true
                applyNormalFormat()
            } else {
                active = false
            }
            delegate?.onItemStemChanged(this, s)
        }

        // Re-centres the group horizontally after each of its layouts. A 300-wide cell with an
        // 80-wide group gives x = floor(150 - 40) = 110.
        scoreGroup.layout = withAfterCallback(horizontalFill(4f)) {
            scoreGroup.x = floor(width / 2f - scoreGroup.width / 2f)
        }
        scoreGroup.includeInLayout = false
        // Starts invisible and is inserted at index 0, behind the other children, until
        // animateSelection fades it in.
        scoreGroup.alpha = 0f
        addSubviewAt(scoreGroup, 0)

        detailLabel.y = 0f
        detailLabel.stem = s
        detailLabel.textFormat = detailFormat
        detailLabel.autosizeToTextHeight = true
        detailLabel.autosizeToTextWidth = true
        scoreGroup.addChild(detailLabel)

        stemLabel.stem = s
        scoreGroup.addChild(stemLabel)
    }

    /**
     * Invalidates, then marks the cell selected and active. The tap handler calls this when
     * activating.
     */
    override fun applyNormalFormat() {
        invalidate()
        itemSelected = true
        active = true
    }

    /**
     * Invalidates, then clears both selected and active.
     */
    override fun applySelectedFormat() {
        invalidate()
        itemSelected = false
        active = false
    }

    // Fades the score group in and the score bars out.
    override fun animateSelection(fromStart: Boolean) {
        animatedOut = true
        active = false
        AnimationGroup(
            Easing.easeInOutFunction,
            animationDuration,
            list = arrayOf(
                createTween({ scoreGroup.alpha = it }, { 0f }, { 1f }),
                createTween({ homeBar.alpha = it }, { 1f }, { 0f }),
                createTween({ awayBar.alpha = it }, { 1f }, { 0f })
            )
        )
    }

    // Fades the score group out and the score bars back in.
    override fun resetAnimation() {
        animatedOut = false
        active = true
        AnimationGroup(
            Easing.easeInOutFunction,
            animationDuration,
            list = arrayOf(
                createTween({ scoreGroup.alpha = it }, { 1f }, { 0f }),
                createTween({ homeBar.alpha = it }, { 0f }, { 1f }),
                createTween({ awayBar.alpha = it }, { 0f }, { 1f })
            )
        )
    }

    /**
     * The home bar ends at the centre and the away bar starts there. With width 300 and scoreWidth
     * 46, homeBar.x = floor(150 - 46) = 104 and awayBar.x = 150.
     */
    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        scoreGroup.x = floor(width / 2f - scoreGroup.width / 2f)
        homeBar.x = floor(width / 2f - scoreWidth)
        awayBar.x = floor(width / 2f)
    }

    /**
     * Only a fully detached cell clears its stem. Through the setter, that removes this cell and
     * its four child cells from the stem's delegates before the base removal runs.
     */
    override fun onRemoved() {
        if (superview == null) {
            stem = null
        }
        super.onRemoved()
    }

    class HomeScoreCell(context: Context) : ScoreCell(context) {
        /**
         * Re-parses only after a score-related update set the flag. The home value is the first
         * field of the first entry with dots turned into dashes, so "6.4,Home¬3.6,Away" shows
         * "6-4". Anything other than two entries of two fields each leaves the text as it was.
         */
        override fun onLayoutChildren() {
            if (scoreChanged) {
                scoreChanged = false
                val currentStem = stem ?: return
                val comp = currentStem.stemData.get(ComponentRegistry.score) ?: return
                val scores = parseScores(comp)
                if (scores.size == 2 && scores[0].size == 2 && scores[1].size == 2) {
                    scoreLabel.text = scores[0][0].replace(".", "-", false)
                    // The width is read in a posted task rather than right away, so it is measured
                    // after the new text is applied. The parent then grows the bars if needed.
                    GlobalState.mainQueue.post {
                        parentItem?.onWidthChanged(scoreLabel.getTextStyle().width.toFloat())
                    }
                }
            }
        }

        /**
         * Lays out name, 11-wide spacer, score and 6-wide spacer from left to right. AwayScoreCell
         * uses the mirrored order, which puts both scores next to the centre.
         */
        override fun onFirstAttach() {
            layout = horizontalFill()
            percentWidth = ScreenMetrics.fullWidth / 2
            nameLabel.autosizeToTextHeight = true
            nameLabel.textFormat = homeNameFormat
            nameLabel.numberOfLines = 2
            addChild(nameLabel)
            val leftSpacer = ComponentView(context)
            leftSpacer.height = 20f
            leftSpacer.width = 11f
            addChild(leftSpacer)
            scoreLabel.height = 25f
            scoreLabel.autosizeToTextWidth = true
            scoreLabel.textFormat = scoreFormat
            scoreLabel.text = "0"
            addChild(scoreLabel)
            // Seeds the home name from the fixture name. A name with no known separator yields ""
            // here.
            stem?.stemData?.get(ComponentRegistry.fixtureName)?.let { name ->
                splitFixtureName(name).getOrNull(0)?.let { n ->
                    nameLabel.text = n
                }
            }
            val rightSpacer = ComponentView(context)
            rightSpacer.height = 20f
            rightSpacer.width = 6f
            addChild(rightSpacer)
        }
    }

    /**
     * Shared base for both score cells. It owns the labels, the stem subscription and the dirty
     * flag that subclasses read in onLayoutChildren.
     */
    open class ScoreCell(context: Context) : LayoutView(context), StemObserver {
        final override var stem: TopicStem? = null
            set(value) {
                field?.removeDelegate(this)
                field = value
                if (value != null) {
                    value.addDelegate(this)
                    requestLayoutIfNeeded()
                }
            }

        var parentItem: WidthListener? = null
        var scoreLabel: AutosizeTextView = AutosizeTextView(context)
        var nameLabel: SingleLineTextView = SingleLineTextView(context)
        /**
         * Starts true so the first layout reads the score. The setter requests a layout on every
         * assignment, including when subclasses reset it to false.
         */
        var scoreChanged: Boolean = true
            set(value) {
                field = value
                requestLayoutIfNeeded()
            }

        final override fun onStemDetached() {
        }

        /**
         * Secondary score and summary updates also mark the cell dirty, though the layout pass
         * re-reads only the score component.
         */
        final override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
            if (updateData.get(ComponentRegistry.score) != null ||
                updateData.get(ComponentRegistry.secondaryScore) != null ||
                updateData.get(ComponentRegistry.scoreSummary) != null) {
                scoreChanged = true
            }
        }

        override fun onChildrenUpdate() {
            // The name label gets what is left after the score text, the 11-wide spacer and a
            // further 7. A 150-wide cell with a 30-wide score leaves 102.
            nameLabel.width = width - scoreLabel.getTextStyle().width.toFloat() - 11f - 7
            super.onChildrenUpdate()
        }

        // Splits "Home v Away" style names on the first separator found.
        fun splitFixtureName(fixtureName: String): Array<String> {
            var result = arrayOf("", "")
            for (sep in arrayOf(" @ ", " v ", " V ", " vs ", " VS ", "vs", "-")) {
                if (fixtureName.contains(sep, false)) {
                    result = fixtureName.split(sep).toTypedArray()
                    break
                }
            }
            return result
        }
    }

    /**
     * Base for the name lines. It takes names from the second field of each score entry, not from
     * the fixture name.
     */
    open class NameCell(context: Context) : LayoutView(context), StemObserver {
        final override var stem: TopicStem? = null
            set(value) {
                field?.removeDelegate(this)
                field = value
                if (value != null) {
                    value.addDelegate(this)
                    requestLayoutIfNeeded()
                }
            }

        var names: Array<String>? = null
        /**
         * Same dirty-flag pattern as ScoreCell: it starts true, and every assignment requests a
         * layout.
         */
        private var scoreChanged: Boolean = true
            set(value) {
                field = value
                requestLayoutIfNeeded()
            }
        var nameLabel: AutosizeTextView = AutosizeTextView(context)

        final override fun onStemDetached() {
        }

        final override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
            if (updateData.get(ComponentRegistry.score) != null ||
                updateData.get(ComponentRegistry.secondaryScore) != null ||
                updateData.get(ComponentRegistry.scoreSummary) != null) {
                scoreChanged = true
            }
        }

        /**
         * With "6.4,Home¬3.6,Away", names becomes ["Home", "Away"]. If either entry lacks exactly
         * two fields, names keeps its previous value, which may still be null.
         */
        override fun onLayoutChildren() {
            if (scoreChanged) {
                scoreChanged = false
                val currentStem = stem ?: return
                val comp = currentStem.stemData.get(ComponentRegistry.score) ?: return
                val scores = parseScores(comp)
                if (scores.size == 2) {
                    val home = scores[0]
                    if (home.size == 2) {
                        val away = scores[1]
                        if (away.size == 2) {
                            names = arrayOf(home[1], away[1])
                        }
                    }
                }
            }
        }

        override fun onFirstAttach() {
            layout = horizontalFill()
            percentWidth = ScreenMetrics.fullWidth / 2
            nameLabel.autosizeToTextHeight = true
            nameLabel.percentWidth = ScreenMetrics.fullWidth
            nameLabel.textFormat = homeLineFormat
            addChild(nameLabel)
        }
    }

    class HomeNameCell(context: Context) : NameCell(context) {
        override fun onLayoutChildren() {
            super.onLayoutChildren()
            // Reads names after super, so it uses the pair just parsed.
            names?.getOrNull(0)?.let { nameLabel.text = it }
        }
    }

    /**
     * Mirror of HomeScoreCell that shows the second score entry.
     */
    class AwayScoreCell(context: Context) : ScoreCell(context) {

        override fun onLayoutChildren() {
            if (scoreChanged) {
                scoreChanged = false
                val currentStem = stem ?: return
                val comp = currentStem.stemData.get(ComponentRegistry.score) ?: return
                val scores = parseScores(comp)
                if (scores.size == 2 && scores[0].size == 2 && scores[1].size == 2) {
                    // "6.4,Home¬3.6,Away" shows "3-6" here.
                    scoreLabel.text = scores[1][0].replace(".", "-", false)
                    GlobalState.mainQueue.post {
                        parentItem?.onWidthChanged(scoreLabel.getTextStyle().width.toFloat())
                    }
                }
            }
        }

        /**
         * Lays out 6-wide spacer, score, 11-wide spacer and name, the reverse of the home side.
         */
        override fun onFirstAttach() {
            layout = horizontalFill()
            percentWidth = ScreenMetrics.fullWidth / 2
            val leftSpacer = ComponentView(context)
            leftSpacer.height = 20f
            leftSpacer.width = 6f
            addChild(leftSpacer)
            scoreLabel.height = 25f
            scoreLabel.autosizeToTextWidth = true
            scoreLabel.textFormat = scoreFormat
            scoreLabel.text = "0"
            addChild(scoreLabel)
            val rightSpacer = ComponentView(context)
            rightSpacer.height = 20f
            rightSpacer.width = 11f
            addChild(rightSpacer)
            nameLabel.autosizeToTextHeight = true
            nameLabel.textFormat = awayNameFormat
            nameLabel.numberOfLines = 2
            addChild(nameLabel)
            stem?.stemData?.get(ComponentRegistry.fixtureName)?.let { name ->
                splitFixtureName(name).getOrNull(1)?.let { n ->
                    nameLabel.text = n
                }
            }
        }

        override fun onChildrenUpdate() {
            super.onChildrenUpdate()
            // Runs after the base sizing, so the away name ends up 40 narrower than the home name
            // would be for the same widths.
            nameLabel.width -= 40
        }
    }

    class AwayNameCell(context: Context) : NameCell(context) {
        override fun onLayoutChildren() {
            super.onLayoutChildren()
            names?.getOrNull(1)?.let { nameLabel.text = it }
        }

        override fun onFirstAttach() {
            super.onFirstAttach()
            // The base call sets the right-aligned home format first, and this replaces it with
            // the left-aligned away one.
            nameLabel.textFormat = awayLineFormat
        }
    }

    /**
     * A 2-high filled bar whose width follows scoreWidth.
     */
    class ScoreBar(context: Context) : ComponentView(context) {
        var scoreWidth: Float = 0f
            set(value) {
                field = value
                // Keeps drawingRect at (0, 0, value, 2). It requests a child update so
                // onChildrenUpdate copies the width, and invalidates graphics so the bar is
                // redrawn.
                drawingRect.setScaledBounds(0f, 0f, value, 2f)
                requestChildUpdate()
                markGraphicsInvalidated()
            }
        var barStyle: Color2 = ThemePresets.PresetWhite
            set(value) {
                field = value
                markGraphicsInvalidated()
            }
        var drawingRect: ScaledRect = ScaledRect(0f, 0f, scoreWidth, 2f)

        override fun onFirstAttach() {
            height = 2f
            width = scoreWidth
            markGraphicsInvalidated()
        }

        override fun onChildrenUpdate() {
            width = scoreWidth
        }

        /**
         * Fills the rect passed in by the drawing pass with the current barStyle colour.
         */
        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.fillRect(rect, barStyle)
        }
    }

    companion object Styles {
        /**
         * Each side of a score is a "¬"-separated entry holding its value and name, comma
         * separated: "6.4,Home¬3.6,Away" gives [["6.4", "Home"], ["3.6", "Away"]].
         */
        fun parseScores(score: String): Array<List<String>> =
            score.split("¬").map { it.split(",") }.toTypedArray()

        /**
         * Home text is right-aligned and away text left-aligned, so both sides read toward the
         * centre.
         */
        val homeNameFormat = TextStyle(FontCache.DefaultBold(13f), ThemePresets.PresetWhite, Gravity.right)
        val awayNameFormat = TextStyle(
            FontCache.DefaultBold(13f), ThemePresets.PresetWhite, Gravity.left, LineBreakMode.byWordWrapping
        )
        /**
         * Score digits are clipped rather than wrapped, keeping each score on one line.
         */
        val scoreFormat = TextStyle(
            FontCache.DefaultHeavy(22f), ThemePresets.PresetWhite60, Gravity.center, LineBreakMode.byClipping
        )
        val homeLineFormat = TextStyle(FontCache.DefaultBold(11f), ThemePresets.PresetDeepNavy1, Gravity.right)
        val awayLineFormat = TextStyle(FontCache.DefaultBold(11f), ThemePresets.PresetDeepNavy1, Gravity.left)
        val detailFormat = TextStyle(FontCache.Default(11f), ThemePresets.PresetSienna1, Gravity.left)
    }
}
