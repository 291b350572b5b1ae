/*
 * Renders one fixture as a row in a lateral switcher: two split cells hold the team names (taken
 * from the fixture name) and the two halves of the score, optional cells show the aggregate score,
 * and two colored bars sit under the score columns. A hidden strip holding extra info, a timer and
 * icons fades in when the row is selected. Assigning stem passes the same stem to every child
 * view. A score update raises scoreChanged, and the next layout pass re-reads SCORE and widens the
 * columns through the scoreWidth setter, which resizes cells and bars. onFirstAttach builds the
 * child tree from stem data, so stem must be set before the row is attached.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.verticalStack

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.SportsConfiguration
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.SingleLineTextView
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.withAfterCallback
import com.calbeza.gen6.util.ModuleId
import kotlin.math.floor

open class LateralSwitcherRow(context: Context) : BaseSwitcherItem(context) {
    /**
     * Picks the countdown view when the stem's COUNTDOWN_FLAG is "1" and the count-up view
     * otherwise; reading it creates the chosen timer lazily, so the result can change whenever the
     * stem changes.
     */
    internal open val timerLabel: BaseLateralMenu
        get() = if (stem?.stemData?.getString(ComponentRegistry.COUNTDOWN_FLAG) == "1") countdownTimer else countupTimer

    private val countupTimer: CountdownTextView by lazy { newCountupTimer(context) }
    private val countdownTimer: CountdownView by lazy { newCountdownTimer(context) }

    var timerAndIconWrapper: LayoutView = LayoutView(context)

    private var homeScore: HomeScoreSplitCell = HomeScoreSplitCell(context)
    private var awayScore: AwayScoreSplitCell = AwayScoreSplitCell(context)
    private var homeBar: ScoreBar = ScoreBar(context)
    private var awayBar: ScoreBar = ScoreBar(context)

    /**
     * Any assignment, true or false, sets both split cells' flags to true, so each re-reads SCORE
     * on its next layout pass.
     */
    internal var scoreChanged = true
        set(value) {
            field = value
            homeScore.scoreChanged = true
            awayScore.scoreChanged = true
        }

    private var homeCell: HomeScoreCell = HomeScoreCell(context)
    private var awayCell: AwayScoreCell = AwayScoreCell(context)

    internal var teamsWrapper: LayoutView = LayoutView(context)
    private var attributeLabel: StemTextView = StemTextView(context)

    var fixtureIcons: LateralSwitcherIconView = LateralSwitcherIconView(context)

    /**
     * Shows one half of the aggregate score: a fixed-width label and a text view side by side in
     * an 11-point stack. Subclasses decide which half and in what order the two are added.
     */
    open class BaseScoreCell(context: Context) : LayoutView(context), StemObserver {
        var labelWidth = 27f
            private set
        var scoreLabel = AutosizeTextView(context)
        var scoreText = SimpleView(context)
        var scoreParts: Array<String>? = null

        // Only the width is stored here; requestChildUpdate makes onChildrenUpdate apply it to the
        // label and shrink the text to fill the rest.
        fun setScoreWidth(width: Float) {
            labelWidth = width
            requestChildUpdate()
        }

        override fun onFirstAttach() {
            layout = verticalStack(11f)
            percentWidth = ScreenMetrics.fullWidth()

            scoreText.height = 14f
            scoreText.unsubscribe("aggscore", ModuleId.LateralSwitcher)
            scoreText.textFormat = rightSmallFormat

            scoreLabel.height = 14f
            scoreLabel.width = labelWidth
            scoreLabel.textFormat = centerBoldSmallFormat

            // scoreParts is filled only when AGGREGATE_SCORE contains "-"; otherwise it stays null
            // and the subclasses add no children, so the cell stays empty.
            if (stem?.stemData?.getString(ComponentRegistry.AGGREGATE_SCORE) != null) {
                val scoreString = stem?.stemData?.getString(ComponentRegistry.AGGREGATE_SCORE) ?: ""
                if (scoreString.contains("-")) {
                    scoreParts = ScoreUtils.splitShortScore(scoreString)
                }
            }
            requestChildUpdate()
        }

        // Removes this cell as a delegate of the old stem before switching, so it never stays
        // registered on a stem it no longer shows; clearing to null does not request a layout.
        final override var stem: TopicStem? = null
            set(value) {
                field?.removeDelegate(this)
                field = value
                value?.let {
                    it.addDelegate(this)
                    markLayoutPending()
                }
            }

        final override fun onChildrenUpdate() {
            scoreLabel.width = labelWidth
            // The 11 subtracted matches the stack gap, e.g. width 160 with label 27 leaves 160 -
            // 27 - 11 = 122 for the text.
            scoreText.width = width - labelWidth - 11f

            super.onChildrenUpdate()
        }

        final override fun onStemDetached() {}
    }

    /**
     * Shows a team name next to that team's part of the live score; the score label is taller and
     * in the heavy 22-point style.
     */
    open class SplitScoreCell(context: Context) : LayoutView(context), StemObserver {
        var labelWidth = 27f
            private set
        var scoreLabel = AutosizeTextView(context)
        var scoreValue = SingleLineTextView(context)

        /**
         * Each assignment schedules a layout, and the subclasses' onLayoutChildren only re-read
         * the score while this is true.
         */
        var scoreChanged = true
            set(value) {
                field = value
                markLayoutPending()
            }

        fun setScoreWidth(width: Float) {
            labelWidth = width
            requestChildUpdate()
        }

        override fun onFirstAttach() {
            layout = createGapLayout(11f)
            percentWidth = ScreenMetrics.fullWidth()
            scoreValue.autosizeToTextHeight = true
            scoreValue.textFormat = rightBoldFormat
            scoreLabel.height = 26f
            scoreLabel.width = labelWidth
            scoreLabel.textFormat = centerHeavyFormat

            requestChildUpdate()
        }

        /**
         * Tries the separators in array order and splits on the first one found, e.g. "Lions vs
         * Tigers" skips " @ ", " v " and " V ", then matches " vs " and gives ["Lions", "Tigers"].
         * A match always yields at least two parts, so index 1 is in range; with no match the
         * result is two empty strings.
         */
        fun splitFixtureName(fixtureName: String): Array<String> {
            val vsPatterns = arrayOf(" @ ", " v ", " V ", " vs ", " VS ", "vs", "-")
            var result = arrayOf("", "")
            for (pattern in vsPatterns) {
                if (fixtureName.contains(pattern)) {
                    result = fixtureName.split(pattern).toTypedArray()
                    break
                }
            }
            return result
        }

        final override var stem: TopicStem? = null
            set(value) {
                field?.removeDelegate(this)
                field = value
                value?.let {
                    it.addDelegate(this)
                    markLayoutPending()
                }
            }

        /**
         * Same sizing as the aggregate cell: the value takes the width left after the label and
         * the 11-point gap.
         */
        override fun onChildrenUpdate() {
            scoreLabel.width = labelWidth
            scoreValue.width = width - labelWidth - 11f

            super.onChildrenUpdate()
        }

        final override fun onStemDetached() {}
    }


    class HomeScoreCell(context: Context) : BaseScoreCell(context) {
        override fun onFirstAttach() {
            super.onFirstAttach()

            // The home half is added text first, then label, which puts the score on the side
            // toward the row's center.
            scoreParts?.let {
                it[0]?.let { homeScore ->
                    this.scoreLabel.text = homeScore
                    this.scoreText.textFormat = rightSmallFormat
                    addChild(this.scoreText)
                    addChild(this.scoreLabel)
                }

            }
        }
    }

    class HomeScoreSplitCell(context: Context) : SplitScoreCell(context) {
        override fun onLayoutChildren() {
            // The flag is cleared first, so later layout passes skip this work until the score
            // changes again.
            if (scoreChanged) {
                scoreChanged = false

                // A missing SCORE shows "0"; a SCORE without "-", or one that splits into fewer
                // than two parts, leaves the previous label text in place.
                stem?.stemData?.getString(ComponentRegistry.SCORE)?.let { it ->
                    val homeScoreString = stem?.stemData?.getString(ComponentRegistry.SCORE) ?: ""

                    if (homeScoreString.contains("-")) {
                        val scores = ScoreUtils.splitShortScore(homeScoreString)
                        if (scores.size > 1) {
                            // For a SCORE such as "3-1", the home side shows the first part of the
                            // split.
                            this.scoreLabel.text = scores[0]
                        }
                    }
                } ?: run {
                    this.scoreLabel.text = "0"
                }
            }
        }

        override fun onFirstAttach() {
            super.onFirstAttach()
            stem?.stemData?.getString(ComponentRegistry.FIXTURE_NAME)?.let { it ->

                val fixtureName = stem?.stemData?.getString(ComponentRegistry.FIXTURE_NAME) ?: ""
                val teams = splitFixtureName(fixtureName)
                // The home cell takes the first team from the split fixture name, e.g. "Lions"
                // from "Lions vs Tigers".
                scoreValue.text = teams[0]
            }

            // Name first, then score label, so the home score ends up next to the center of the
            // row.
            addChild(scoreValue)
            addChild(scoreLabel)
        }


    }

    class AwayScoreCell(context: Context) : BaseScoreCell(context) {
        override fun onFirstAttach() {
            super.onFirstAttach()

            this.scoreParts?.let {

                // The away half is added label first, then an empty text view, the mirror of the
                // home cell's order.
                it[1]?.let { item ->
                    this.scoreLabel.text = item
                    this.scoreText.text = ""
                    this.scoreText.textFormat = leftSmallFormat
                    addChild(this.scoreLabel)
                    addChild(this.scoreText)
                }
            }

        }

    }

    class AwayScoreSplitCell(context: Context) : SplitScoreCell(context) {
        override fun onLayoutChildren() {
            if (scoreChanged) {
                scoreChanged = false

                // Same rules as the home cell, but the label takes the second part of the split
                // score.
                if (stem?.stemData?.getString(ComponentRegistry.SCORE) != null) {
                    val awayScoreString = stem?.stemData?.getString(ComponentRegistry.SCORE) ?: ""

                    if (awayScoreString.contains("-")) {
                        val scores = ScoreUtils.splitShortScore(awayScoreString)

                        if (scores.size > 1) {
                            this.scoreLabel.text = scores[1]
                        }
                    }
                } else {
                    this.scoreLabel.text = "0"
                }
            }
        }

        override fun onFirstAttach() {
            super.onFirstAttach()

            stem?.stemData?.getString(ComponentRegistry.FIXTURE_NAME)?.let { it ->
                val fixtureName = stem?.stemData?.getString(ComponentRegistry.FIXTURE_NAME) ?: ""
                val teams = splitFixtureName(fixtureName)
                // The away cell takes the second team name, e.g. "Tigers" from "Lions vs Tigers".
                scoreValue.text = teams[1]
            }

            // The away name uses word wrapping, while the home name keeps the right-aligned bold
            // style set by the base class.
            scoreValue.textFormat = wrappedFormat
            addChild(scoreLabel)
            addChild(scoreValue)
        }

        override fun onChildrenUpdate() {
            super.onChildrenUpdate()
            // Runs after the base sizing, so the value ends up 40 points narrower than the home
            // value, e.g. 122 becomes 82.
            scoreValue.width = scoreValue.width - 40
        }


    }


    /**
     * Draws a 2-point-high filled bar in barPaint whose width follows the score column width.
     */
    class ScoreBar(context: Context) : ComponentView(context) {

        private var barWidth: Float = 27f

        var barPaint: Color2 = ThemePresets.PresetWhite
            set(value) {
                field = value
                markGraphicsInvalidated()
            }

        /**
         * Starts at the default 27-point width; setScoreWidth keeps the drawn rectangle and the
         * view width in step.
         */
        val drawingRect: ScaledRect = ScaledRect(0f, 0f, barWidth, 2f)

        override fun onFirstAttach() {
            height = 2f
            width = 27f
            markGraphicsInvalidated()
        }

        override fun onChildrenUpdate() {
            width = barWidth
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.fillRect(drawingRect, barPaint)
        }

        val scoreWidth: Float
            get() = barWidth

        /**
         * Updates the drawn rectangle right away and the view width on the next child update, then
         * requests a redraw.
         */
        fun setScoreWidth(width: Float) {
            barWidth = width
            drawingRect.setScaledBounds(0f, 0f, width, 2f)
            requestChildUpdate()
            markGraphicsInvalidated()
        }
    }

    companion object{

        /**
         * Public getters expose the private shared text styles, so other classes reuse the same
         * style instances.
         */
        fun getLeftSmallPlainFormat(): TextStyle = leftSmallPlainFormat

        fun getLeftSmallBoldFormat(): TextStyle = leftSmallBoldFormat

        fun getCenterBoldSmallFormat(): TextStyle = centerBoldSmallFormat

        fun getRightSmallFormat(): TextStyle = rightSmallFormat

        fun getRightBoldFormat(): TextStyle = rightBoldFormat

        fun getCenterHeavyFormat(): TextStyle = centerHeavyFormat

        fun getLeftSmallFormat(): TextStyle = leftSmallFormat

        fun getWrappedFormat(): TextStyle = wrappedFormat

        private val leftSmallFormat = TextStyle(
            FontCache.Default(11f),
            ThemePresets.PresetWhite,
            Gravity.left
        )

        private val leftSmallPlainFormat = TextStyle(
            FontCache.Default(11f),
            ThemePresets.PresetUmber1,
            Gravity.left
        )

        private val leftSmallBoldFormat = TextStyle(
            FontCache.DefaultBold(11f),
            ThemePresets.PresetUmber1,
            Gravity.left
        )

        private val rightSmallFormat = TextStyle(
            FontCache.Default(11f),
            ThemePresets.PresetWhite,
            Gravity.right
        )

        private val rightBoldFormat = TextStyle(
            FontCache.DefaultBold(13f),
            ThemePresets.PresetWhite,
            Gravity.right
        )

        private val wrappedFormat = TextStyle(
            FontCache.DefaultBold(13f),
            ThemePresets.PresetWhite,
            Gravity.left,
            LineBreakMode.byWordWrapping
        )

        private val centerBoldSmallFormat = TextStyle(
            FontCache.DefaultBold(11f),
            ThemePresets.PresetWhite60Alt,
            Gravity.center
        )

        private val centerHeavyFormat = TextStyle(
            FontCache.DefaultHeavy(22f),
            ThemePresets.PresetWhite60Alt,
            Gravity.center,
            LineBreakMode.byClipping
        )

        private fun newCountdownTimer(context: Context): CountdownView = CountdownView(context)

        private fun newCountupTimer(context: Context): CountdownTextView = CountdownTextView(context)
    }

    /**
     * The current timer is read before the field changes, because timerLabel depends on the stem's
     * countdown flag. If the new stem picks the other timer, the old one is given a null stem so
     * it detaches from the stem it was showing.
     */
    override var stem: TopicStem? = null
        set(value) {
            val previousTimer = this.timerLabel
            field?.removeDelegate(this)
            field = value
            value?.let {
                it.addDelegate(this)
            }
            homeScore.stem = this.stem
            awayScore.stem = this.stem
            homeCell.stem = this.stem
            awayCell.stem = this.stem
            this.timerLabel.stem = this.stem
            if (previousTimer !== this.timerLabel) previousTimer.stem = null
            this.attributeLabel.stem = this.stem
            this.fixtureIcons.stem = this.stem
        }

    override var active: Boolean = false

    override var delegate: SwitcherDelegate? = null

    override val selectedIndicatorOffset: Float get() = -8f

    /**
     * Reacts only to update blocks that carry SCORE, SCORE_DETAIL or AGGREGATE_SCORE; all other
     * attribute changes are ignored here.
     */
    final override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        if(updateData.getString(ComponentRegistry.SCORE) != null || updateData.getString(ComponentRegistry.SCORE_DETAIL) != null || updateData.getString(ComponentRegistry.AGGREGATE_SCORE) != null){
            scoreChanged = true

            markLayoutPending()
        }

    }

    override var id: String
        get() = fixtureId
        set(value) {
            fixtureId = value
        }
    private var fixtureId: String = ""

    override var itemSelected = false

    /**
     * The width observer is registered before the stem check, so the row tracks the screen width,
     * minus 22 points, even when it has no stem and builds no children.
     */
    override fun onFirstAttach() {
        UiState.registerObserver(this) {
            width = it.width - 22
        }

        val stem = this.stem ?: return
        val stemHasSaffCode = !stem.stemData.getString(ComponentRegistry.AGGREGATE_SCORE).isNullOrEmpty() && !stem.stemData.getString(ComponentRegistry.AGGREGATE_SCORE).equals("")

        stem.stemData.getString(ComponentRegistry.START_TIME)?.toIntOrNull()

        val featureFeatureFixtureBundle = SportsConfiguration.enabledMatchLiveClassifications
        val sportIconId = stem.stemData.getString(ComponentRegistry.SPORT_ID)
        featureFeatureFixtureBundle.contains(sportIconId ?: "0")

        height = 62f

        // The id is replaced only when a style key can be built; otherwise it keeps its current
        // value.
        if (StemLookup.buildStyleKey(stem) != null) {
            id = StemLookup.buildStyleKey(stem) ?: ""
        }

        // Once the gap layout has sized the team cells, the wrapper is moved vertically by
        // alignTeamsWrapper.
        teamsWrapper.layout = withAfterCallback(createGapLayout()) { alignTeamsWrapper(stemHasSaffCode) }
        teamsWrapper.percentWidth = ScreenMetrics.fullWidth()
        addChild(teamsWrapper)

        teamsWrapper.addChild(homeScore)
        teamsWrapper.addChild(awayScore)

        // The aggregate cells sit in a second stack starting 40 points down, under the team row.
        if (stemHasSaffCode) {
            val cell = LayoutView(context)
            cell.layout = verticalStack(topMargin = 40f)
            cell.percentWidth = ScreenMetrics.fullWidth()
            addChild(cell)
            cell.addChild(homeCell)
            cell.addChild(awayCell)
        }

        // Holds the two bars on a 2-point strip at y 59, the bottom of the 62-point row;
        // onChildrenUpdate sets their x positions.
        val bars = ComponentView(context)
        bars.y = 59f
        bars.percentWidth = ScreenMetrics.fullWidth()
        bars.height=2f
        addChild(bars)

        // The first returned color paints the home bar and the second paints the away bar.
        val scoreSetting = ScoreUtils.iconsFor(stem)

        homeBar = ScoreBar(context)
        homeBar.barPaint = scoreSetting[0]
        bars.addChild(homeBar)

        awayBar = ScoreBar(context)
        awayBar.barPaint = scoreSetting[1]
        bars.addChild(awayBar)


        tapHandler = { onTapToggle(it) }

        // The strip is left out of the row's layout, starts fully transparent and is inserted at
        // index 0, beneath the other children. Its gap layout sets its width, and the callback
        // then centers it horizontally.
        timerAndIconWrapper.layout = withAfterCallback(createGapLayout(4f, setsWidth = true)) { centerTimerWrapper() }
        timerAndIconWrapper.includeInLayout = false
        timerAndIconWrapper.alpha = 0f
        addSubviewAt(timerAndIconWrapper, 0)

        val attributeName = stem.stemData.getString(ComponentRegistry.EXTRA_INFO)

        // The extra-info label is added only when EXTRA_INFO has text, so the strip may hold just
        // the timer and icons.
        if (!attributeName.isNullOrEmpty()) {
            attributeLabel.y = 0f
            attributeLabel.stem = stem
            attributeLabel.textFormat = leftSmallBoldFormat
            attributeLabel.autosizeToTextWidth = true
            attributeLabel.autosizeToTextHeight = true
            attributeLabel.stemAttributeName = ComponentRegistry.EXTRA_INFO
            timerAndIconWrapper.addChild(attributeLabel)
        }


        timerLabel.y = 0f
        timerLabel.stem = stem
        timerLabel.textFormat = leftSmallPlainFormat
        timerLabel.autosizeToTextHeight = true
        timerLabel.autosizeToTextWidth = true

        timerAndIconWrapper.addChild(timerLabel)

        fixtureIcons.stem = stem
        timerAndIconWrapper.addChild(this.fixtureIcons)

    }

    /**
     * Runs only after scoreChanged is set, and any missing stem, missing SCORE or split that is
     * not exactly two parts stops it early. The longest part sets the column width: if the split
     * gives ["10", "2"], the longest is "10" (length 2), so the width becomes 44. Lengths other
     * than 2 or 3 keep the current width.
     */
    final override fun onLayoutChildren() {
        if (scoreChanged) {
            scoreChanged = false
            val stem = this.stem ?: return
            val scoreString = stem.stemData.getString(ComponentRegistry.SCORE) ?: return
            val scores = ScoreUtils.splitShortScore(scoreString)
            if (scores.size != 2) {
                return
            }
            // widen the score columns to fit the longest score
            val longestScore = scores.maxByOrNull { it.length } ?: return
            if (longestScore.length == 2) {
                scoreWidth = 44f
            } else if (longestScore.length == 3) {
                scoreWidth = 61f
            }
        }
    }


    /**
     * The setter pushes the width to both split cells, both bars and both aggregate cells, then
     * requests a child update so the bars are repositioned around the center.
     */
    private var scoreWidth: Float  = 27f
    set(value) {
        field = value
        homeScore.setScoreWidth(value)
        awayScore.setScoreWidth(scoreWidth)

        homeBar.setScoreWidth(scoreWidth)
        awayBar.setScoreWidth(scoreWidth)

        homeCell.setScoreWidth(scoreWidth)
        awayCell.setScoreWidth(scoreWidth)
        requestChildUpdate()

    }

    final override fun applyScaleRatio(ratio: Float) {
    }

    private fun alignTeamsWrapper(showTimerWrapper: Boolean) {
        val wrapperY = if (showTimerWrapper) 18 else 22
        teamsWrapper.let { wrapper ->
            wrapper.y = wrapperY - (wrapper.height - wrapperY) / 2f
        }
    }

    private fun centerTimerWrapper() {
        // Floors the result to a whole point, e.g. row 300 and strip 85 give floor(150 - 42.5) =
        // 107.
        timerAndIconWrapper.x = floor(width / 2f - timerAndIconWrapper.width / 2f)
    }

    /**
     * Toggles active. Turning it on goes through applyNormalFormat, which also sets itemSelected
     * to true. The delegate is told about the change only when both a stem and a delegate are set.
     */
    private fun onTapToggle(it: Tap) {
        if (!active) {
            active = true
            applyNormalFormat()
        } else {
            active = false
        }
        stem?.let { delegate?.onItemStemChanged(this, it) }
    }

    /**
     * Tweens the timer strip's alpha in one direction and the two bars and the aggregate cells in
     * the other, over animationDuration seconds; resetAnimation runs the same tweens with the
     * endpoints swapped.
     */
    override fun animateSelection(fromStart: Boolean) {
        inTransition = true
        active = false
        AnimationGroup(
            Easing.easeInOutFunction,
            animationDuration,
            list = arrayOf(
                createTween({ timerAndIconWrapper.alpha = it }, { 0f }, { 1f }),
                createTween({ homeBar.alpha = it }, { 1f }, { 0f }),
                createTween({ awayBar.alpha = it }, { 1f }, { 0f }),
                createTween({ homeCell.alpha = it }, { 1f }, { 0f }),
                createTween({ awayCell.alpha = it }, { 1f }, { 0f })
            )
        )
    }

    override fun resetAnimation() {
        inTransition = false
        active = true
        AnimationGroup(
            Easing.easeInOutFunction,
            animationDuration,
            list = arrayOf(
                createTween({ timerAndIconWrapper.alpha = it }, { 1f }, { 0f }),
                createTween({ homeBar.alpha = it }, { 0f }, { 1f }),
                createTween({ awayBar.alpha = it }, { 0f }, { 1f }),
                createTween({ homeCell.alpha = it }, { 0f }, { 1f }),
                createTween({ awayCell.alpha = it }, { 0f }, { 1f })
            )
        )
    }


    final override fun onChildrenUpdate() {
        super.onChildrenUpdate()

        // The bars meet at the center: with width 300 and scoreWidth 44, the home bar spans 106 to
        // 150 and the away bar starts at 150.
        val centerX = width / 2f

        homeBar.x = floor(centerX - scoreWidth)
        awayBar.x = floor(centerX)
    }

    override var animationGroup: AnimationGroup? = null

    override var idealScaleFactor = 0f

    /**
     * Clears the stem only when the row has no superview; the stem setter then removes every
     * child's delegate registration.
     */
    final override fun onRemoved() {
        if (superview == null) {
            stem = null
        }
        super.onRemoved()
    }

    private var animationDuration = 0.5f

    private var inTransition = false

    fun select() {
        itemSelected = true
        active = true
    }


    /**
     * Sets both active and itemSelected to false, after invalidating the view.
     */
    final override fun applySelectedFormat() {
        invalidate()
        active = false
        itemSelected = false
    }

    /**
     * Sets both active and itemSelected to true, after invalidating the view.
     */
    final override fun applyNormalFormat() {
        invalidate()
        active = true
        itemSelected = true
    }

}
