/*
 * Renders one switcher row for a sporting fixture: home and away score boxes side by side, a
 * fixture label, a coloured bar under each score, and an info container that is hidden until the
 * row fades it in. All content comes from the assigned TopicStem. Assigning stem passes it on to
 * the boxes and the label, and onFirstAttach builds the view tree from stem data and subscribes to
 * a message topic. A stem update sets scoreChanged, which also flags both boxes, so the next
 * layout pass re-reads the score and picks a score column width from the digit count. That width
 * is pushed to the boxes and the bars, while FixtureLabel posts its text width back through
 * WidthChangeListener into both boxes' containerWidth.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.horizontalFill

import com.calbeza.gen6.ui.verticalStack

import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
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
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SingleLineTextView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.tween
import com.calbeza.gen6.ui.withAfterCallback
import kotlin.math.floor
import app.theme.ThemePresets

class FixtureScoreRow(context: Context) :
    BaseSwitcherItem(context),
    WidthChangeListener {

    companion object {

        // ===== Layout Constants =====
        private const val ANIMATION_DURATION = 0.5f

        private const val INDICATOR_PADDING = 7f

        private const val DEFAULT_SCORE_WIDTH = 27f

        private const val AWAY_SCORE_OFFSET = 40f

        private val homeScoreFormat = TextStyle(
            FontCache.DefaultBold(13f),
            ThemePresets.PresetUmber1,
            Gravity.right
        )

        private val topicFormat = TextStyle(
            FontCache.DefaultBold(13f),
            ThemePresets.PresetUmber1,
            Gravity.left,
            LineBreakMode.byWordWrapping
        )

        private val scoreFormat = TextStyle(
            FontCache.DefaultHeavy(22f),
            ThemePresets.PresetWhite60Alt,
            Gravity.center,
            LineBreakMode.byClipping
        )

        private val indicatorFormat = TextStyle(
            FontCache.DefaultBold(11f),
            ThemePresets.PresetDeepNavy0,
            Gravity.center
        )

        private val stemFormat = TextStyle(
            FontCache.Default(11f),
            ThemePresets.PresetSienna1,
            Gravity.left
        )

        private const val TWO_DIGIT_SCORE_WIDTH = 44f
        private const val THREE_DIGIT_SCORE_WIDTH = 61f

        // Splits a short score such as "2-1"; yields two empty parts when it cannot be split.
        private fun splitScore(shortScore: String): List<String> {
            val split = shortScore.split("-")
                .filter { it.isNotEmpty() }

            if (split.size <= 1) {
                return listOf("", "")
            }

            return split
        }
    }

    private val homeScore = HomeScoreBox(context)
    private val awayScore = AwayScoreBox(context)

    private val homeIndicator = IndicatorBar(context)
    private val awayIndicator = IndicatorBar(context)

    private var scoreWidth = DEFAULT_SCORE_WIDTH
    /**
     * Any assignment, including false, sets both boxes' flags to true, so each reset in
     * onLayoutChildren also makes the boxes re-read their halves of the score.
     */
    internal var scoreChanged = true
        set(value) {
            field = value
            homeScore.scoreChanged = true
            awayScore.scoreChanged = true
        }

    // ===== Layout Components =====
    private val fixtureLabel = FixtureLabel(context)
    private val container = LayoutView(context)
    private val stemInfo = LateralSwitcherIconView(context)

    // ===== State =====
    override var active = false
    override var itemSelected = false
    private var animating = false

    /**
     * Holds the exact prefixed name passed to subscribe, so detachStem can unsubscribe with the
     * same string.
     */
    private var topic: String? = null

    override val selectedIndicatorOffset = -4f
    override val selectedIndicatorAdditionalHeight = 8f

    // ===== Stem =====
    override var id = ""
    /**
     * Moves delegate registration from the old stem to the new one, so onStemUpdated only arrives
     * for the current stem; the children's own stem setters do the same for themselves.
     */
    override var stem: TopicStem? = null
        set(value) {
            field?.removeDelegate(this)
            field = value
            field?.addDelegate(this)
            homeScore.stem = stem
            awayScore.stem = stem
            fixtureLabel.stem = stem
        }

    // ===== Animation =====
    override var animationGroup: AnimationGroup? = null
    override var idealScaleFactor: Float = 0f
    override var delegate: SwitcherDelegate? = null

    // ===== Lazily Created Views =====
    private val spacer by lazy { createSpacer(context) }

    private val indicatorsWrapper by lazy { createIndicatorsWrapper(context) }

    private fun createIndicatorsWrapper(context: Context): ComponentView {
        return ComponentView(context)
    }

    private fun createSpacer(context: Context): ComponentView {
        return ComponentView(context)
    }

    /**
     * Only values starting with "#" are parsed; anything else returns null and the caller keeps
     * its default colour.
     */
    private fun parseIndicatorColor(indicatorValue: String): Color2? {
        if (indicatorValue.startsWith("#")) {
            // Takes "#RRGGBB" style hex, so "#FF0000" gives 16711680. An eight-digit value is read
            // too (Color2 ignores its top byte); text that is not hex keeps the default colour.
            val colourValue = indicatorValue.substring(1).toLongOrNull(16) ?: return null
            return Color2(
                colourValue.toInt()
            )
        }

        return null
    }

    /**
     * Starts from the red (home) and white (away) defaults and overrides each one on its own from
     * a comma list such as "#FF0000,#00FF00". "#FF0000," filters down to one part, so both
     * defaults stay; "red,#00FF00" keeps the home default and changes only away. Parts after the
     * second are ignored, and the list always has two entries.
     */
    private fun buildIndicatorColors(stem: TopicStem?): List<Color2> {

        val colours = listOf(
            ThemePresets.PresetRed1,
            ThemePresets.PresetWhite60Alt
        ).toMutableList()

        val attributes = stem?.stemData ?: return colours

        val rawValue = attributes.getString(
            ComponentRegistry.indicatorValueKey
        ) ?: return colours

        if (!rawValue.contains(",")) return colours

        val parts = rawValue
            .split(",")
            .filter { it.isNotEmpty() }

        if (parts.size <= 1) return colours

        parseIndicatorColor(parts[0])?.let { homeIndicator ->
            colours[0] = homeIndicator
        }

        parseIndicatorColor(parts[1])?.let { awayIndicator ->
            colours[1] = awayIndicator
        }

        return colours
    }

    // ===== Animation =====
    // Fades the info container in and the indicators out.
    override fun animateSelection(fromStart: Boolean) {
        animating = true
        active = false

        AnimationGroup(
            ease = Easing.easeOutFunction,
            seconds = ANIMATION_DURATION,
            list = arrayOf(
                createTween({ container.alpha = it }, { 0f }, { 1f }),
                createTween({ homeIndicator.alpha = it }, { 1f }, { 0f }),
                createTween({ awayIndicator.alpha = it }, { 1f }, { 0f })
            )
        )
    }

    // Fades the info container out and the indicators back in.
    override fun resetAnimation() {
        animating = false
        active = true

        AnimationGroup(
            ease = Easing.easeOutFunction,
            seconds = ANIMATION_DURATION,
            list = arrayOf(
                createTween({ container.alpha = it }, { 1f }, { 0f }),
                createTween({ homeIndicator.alpha = it }, { 0f }, { 1f }),
                createTween({ awayIndicator.alpha = it }, { 0f }, { 1f })
            )
        )
    }

    /**
     * No-op: this row does not react to scale ratios.
     */
    override fun applyScaleRatio(ratio: Float) {}

    override fun applyNormalFormat() {
        invalidate()

        itemSelected = true
        active = true
    }

    override fun applySelectedFormat() {
        invalidate()

        itemSelected = false
        active = false
    }

    /**
     * Keeps the row, both boxes and both bars on one width, then requests a child update so
     * onChildrenUpdate places the bars again using the new width.
     */
    private fun setScoreWidth(width: Float) {
        scoreWidth = width

        homeScore.scoreWidth = width
        awayScore.scoreWidth = scoreWidth

        homeIndicator.scoreWidth = scoreWidth
        awayIndicator.scoreWidth = scoreWidth

        requestChildUpdate()
    }

    /**
     * The flag is cleared before the score is read, so a missing score returns at once and is not
     * retried until another update sets the flag. The longer half decides the width: "10-2" gives
     * 44 and "100-99" gives 61. A one-digit score such as "3-1", or the empty halves from a failed
     * split, leave the previous width in place, which starts at 27.
     */
    override fun onLayoutChildren() {

        if (scoreChanged) {
            scoreChanged = false

            val scoreString = stem?.stemData?.getString(
                ComponentRegistry.scoreKey
            ) ?: return

            val parts = splitScore(scoreString)

            // splitScore gives more than two parts when the text has extra dashes, as in "1-2-3",
            // and such scores leave the width unchanged.
            if (parts.size != 2) {
                return
            }

            val score = maxOf(parts[0], parts[1], compareBy { it.length })

            when (score.length) {
                2 -> setScoreWidth(TWO_DIGIT_SCORE_WIDTH)
                3 -> setScoreWidth(THREE_DIGIT_SCORE_WIDTH)
            }
        }
    }

    /**
     * Called with the fixture label's text width; each box uses half of it as the width of its
     * separator.
     */
    override fun onWidthChanged(width: Float) {
        homeScore.containerWidth = width
        awayScore.containerWidth = width
    }

    override fun onChildrenUpdate() {

        // Both bars are scoreWidth + 7 wide, so the home bar ends about 3.5 left of centre and the
        // away bar starts 3.5 right of it. With width 300 and scoreWidth 27, the home bar sits at
        // floor(150 - 34) - 3.5 = 112.5 (right edge 146.5) and the away bar at 153.5.
        homeIndicator.x = floor(width / 2f - (scoreWidth + INDICATOR_PADDING)) - 3.5f

        awayIndicator.x = floor(width / 2f) + 3.5f

        spacer.height = 10f
        spacer.percentWidth = ScreenMetrics.fullWidth

        indicatorsWrapper.height = 2f
        indicatorsWrapper.percentWidth = ScreenMetrics.fullWidth

        super.onChildrenUpdate()
    }

    override fun detachStem() {
        super.detachStem()

        // topic is set when subscribing in onFirstAttach, so the subscription is removed even if
        // no message has arrived.
        topic?.let {
            GlobalState.messageHandler.unsubscribe(it)
        }
    }

    /**
     * Clears the stem and the observer only once the row has no superview; while it is still
     * attached, only the base handling runs.
     */
    override fun onRemoved() {
        if (superview == null) {
            stem = null

            UiState.unregisterObserver(this)
        }

        super.onRemoved()
    }

    override fun onFirstAttach() {

        // Registered before the stem check, so the row's width follows the screen width minus 22
        // even when there is no stem; without a stem the method returns before building any
        // children.
        UiState.registerObserver(this) { metrics ->
            width = metrics.width - 22f
        }

        val stem = stem ?: return

        val topic = stem.stemData.getString(
            ComponentRegistry.topicKey
        )

        if (topic != null) {
            // The same prefixed string is stored and subscribed, so detachStem removes exactly
            // this subscription.
            this.topic = "6V$topic"
            GlobalState.getMessageHandler().subscribe("6V$topic") { subscribedTopic ->
                onTopicChanged(subscribedTopic)
            }
        }

        // The info container is left out of the layout, so the after-callback centres it
        // horizontally after each vertical-stack pass.
        layout = withAfterCallback(
            verticalStack(topMargin = 24f)
        ) { centerContainer() }

        // When no style key can be built, id keeps its current value.
        StemLookup.buildStyleKey(stem)?.let { id = it }

        val scoreRow = LayoutView(context)
        scoreRow.layout = horizontalFill()
        scoreRow.percentWidth = ScreenMetrics.fullWidth

        addChild(scoreRow)

        scoreRow.addChild(homeScore)
        scoreRow.addChild(awayScore)

        // The label sits in the score row but is skipped by horizontalFill; owner and container
        // let it report its width and request updates of the row.
        fixtureLabel.includeInLayout = false
        fixtureLabel.owner = this
        fixtureLabel.container = scoreRow

        scoreRow.addChild(fixtureLabel)

        addChild(spacer)
        addChild(indicatorsWrapper)

        val colours = buildIndicatorColors(stem)

        homeIndicator.indicatorColor = colours[0]
        indicatorsWrapper.addChild(homeIndicator)

        awayIndicator.indicatorColor = colours[1]
        indicatorsWrapper.addChild(awayIndicator)

        this.tapHandler = { onTapped(it) }

        // The container sizes itself from its children, is left out of the row layout and starts
        // at alpha 0 until animateSelection fades it in; it is inserted as the first subview.
        this.container.layout = horizontalFill(horizontalGap = 4f, setsWidth = true)
        this.container.includeInLayout = false
        this.container.alpha = 0f

        addSubviewAt(this.container, 0)

        run {
            val stemText = StemTextView(context).apply {
                this.stem = stem
                textFormat = stemFormat
                autosizeToTextHeight = true
                autosizeToTextWidth = true
            }

            this.container.addChild(stemText)
        }

        stemInfo.stem = stem
        this.container.addChild(stemInfo)
    }

    private fun onTopicChanged(topic: String) {
        this.topic = topic
    }

    /**
     * An inactive row gets the normal format, which sets active to true; an active row only clears
     * active. In both cases the delegate is told about the current stem, if there is one.
     */
    private fun onTapped(tap: Tap) {
        if (!active) {
            applyNormalFormat()
        } else {
            active = false
        }

        stem?.let { stem ->
            delegate?.onItemStemChanged(this, stem)
        }
    }

    /**
     * Only score, away score or indicator keys trigger a refresh, and the scoreChanged setter
     * passes that refresh on to both score boxes.
     */
    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        if (
            updateData.getString(ComponentRegistry.scoreKey) != null
            || updateData.getString(ComponentRegistry.awayScoreKey) != null
            || updateData.getString(ComponentRegistry.indicatorKey) != null
        ) {
            scoreChanged = true
            requestChildUpdate()
        }

    }

    /**
     * Floors to whole units: with width 300 and container width 81, x is floor(109.5) = 109.
     */
    private fun centerContainer() {
        container.x = floor(width / 2f - container.width / 2f)
    }

    fun select() {
        itemSelected = true
        active = true
    }

    /**
     * A 2-unit-high coloured bar shown under a score; its width follows the score column plus
     * INDICATOR_PADDING.
     */
    class IndicatorBar(context: Context) : ComponentView(context) {

        /**
         * Graphics are only invalidated when the colour actually changes.
         */
        var indicatorColor: Color2 = ThemePresets.PresetBlack0Alt
            set(value) {
                if (field != value) {
                    field = value
                    markGraphicsInvalidated()
                }
            }

        /**
         * Resizes the drawn rectangle to the new width plus padding (27 + 7 = 34 by default); the
         * equality guard skips redundant relayouts and redraws.
         */
        var scoreWidth = DEFAULT_SCORE_WIDTH
            set(value) {
                if (field == value) {
                    return
                }

                field = value

                indicatorRect.setScaledBounds(
                    0f,
                    0f,
                    value + INDICATOR_PADDING,
                    2f
                )

                requestChildUpdate()
                markGraphicsInvalidated()
            }

        private val indicatorRect = ScaledRect(0f, 0f, scoreWidth + INDICATOR_PADDING, 2f)

        override fun onFirstAttach() {
            height = 2f
            // Starts at the bare default width; the next onChildrenUpdate widens it to scoreWidth
            // + INDICATOR_PADDING.
            width = DEFAULT_SCORE_WIDTH
        }

        override fun onChildrenUpdate() {
            width = scoreWidth + INDICATOR_PADDING
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.fillRect(indicatorRect, indicatorColor)
        }
    }

    /**
     * Shared base for the home and away halves: each takes half the row width and sizes a team
     * label, a score label and a separator from scoreWidth and containerWidth.
     */
    open class ScoreBox(context: Context) : LayoutView(context), StemObserver {

        override var stem: TopicStem? = null
            set(value) {
                field?.removeDelegate(this)
                field = value
                field?.addDelegate(this)
                requestChildUpdate()
            }

        var containerWidth = 0f
            set(value) {
                if (field == value) {
                    return
                }

                field = value
                requestChildUpdate()
            }

        var scoreWidth = DEFAULT_SCORE_WIDTH
            set(value) {
                if (field == value) {
                    return
                }

                field = value
                requestChildUpdate()
            }

        val scoreLabel = AutosizeTextView(context)

        val teamLabel = SingleLineTextView(context)

        val separator = ComponentView(context)

        /**
         * A relayout is requested only when the value changes; the subclasses clear the flag
         * during layout.
         */
        var scoreChanged = true
            set(value) {
                if (field != value) {
                    field = value
                    requestChildUpdate()
                }
            }

        override fun onFirstAttach() {
            layout = horizontalFill()
            percentWidth = ScreenMetrics.fullWidth / 2

            teamLabel.autosizeToTextHeight = true
            teamLabel.textFormat = homeScoreFormat

            scoreLabel.width = scoreWidth
            scoreLabel.textFormat = scoreFormat
        }

        override fun onStemRemoved(stem: TopicStem) {}

        override fun onChildrenUpdate() {

            // The separator takes half the label width and the team label gets what is left: with
            // box width 150, scoreWidth 27 and containerWidth 60, the separator is 30 and the team
            // label is 93.
            separator.width = containerWidth / 2

            scoreLabel.width = scoreWidth
            teamLabel.width = width - scoreWidth - separator.width

            scoreLabel.height = 25f
            separator.height = 20f

            // Children are laid out after their sizes are set, so the horizontal fill uses the
            // widths computed above.
            layoutChildren()
            super.onChildrenUpdate()
        }

        /**
         * The first term found, in list order, wins: "Lions v Tigers" gives ["Lions", "Tigers"],
         * and spaced forms are checked before the bare "vs" and "-". Empty pieces are dropped, and
         * a name with no term gives two empty strings.
         */
        fun splitFixtureName(fixtureName: String): List<String> {
            val searchTerms = listOf(" @ ", " v ", " V ", " vs ", " VS ", "vs", "-")

            for (term in searchTerms) {
                if (fixtureName.contains(term)) {
                    return fixtureName.split(term)
                        .filter { it.isNotEmpty() }
                }
            }

            return listOf("", "")
        }
    }

    class HomeScoreBox(context: Context) : ScoreBox(context) {

        /**
         * A stored score without a dash leaves the label text unchanged, and a missing score shows
         * "0". The home box takes the first half, so "2-1" shows 2.
         */
        override fun onLayoutChildren() {
            if (scoreChanged) {
                scoreChanged = false

                val score = stem?.stemData?.getString(ComponentRegistry.scoreKey)

                if (score != null) {
                    if (score.contains("-")) {
                        val parts = splitScore(score)

                        if (parts.size > 1) {
                            scoreLabel.text = parts[0]
                        }
                    }
                    return
                }

                scoreLabel.text = "0"
            }
        }

        override fun onFirstAttach() {
            super.onFirstAttach()

            stem?.stemData?.getString(ComponentRegistry.fixtureNameKey)?.let { rawFixtureName ->
                teamLabel.text = splitFixtureName(rawFixtureName)[0]
            }

            // Added as team, score, separator so the home name is leftmost, mirroring the away
            // box.
            this.addChild(teamLabel)
            this.addChild(scoreLabel)
            this.addChild(separator)
        }
    }

    class AwayScoreBox(context: Context) : ScoreBox(context) {

        /**
         * Runs the shared sizing first, then trims 40 from the team label: 93 becomes 53.
         */
        override fun onChildrenUpdate() {
            super.onChildrenUpdate()

            teamLabel.width = teamLabel.width - AWAY_SCORE_OFFSET
        }

        /**
         * Same flow as the home box, but it takes the second half, so "2-1" shows 1.
         */
        override fun onLayoutChildren() {
            if (scoreChanged) {
                scoreChanged = false

                val score = stem?.stemData?.getString(ComponentRegistry.scoreKey)

                if (score != null) {
                    if (score.contains("-")) {
                        val parts = splitScore(score)

                        if (parts.size > 1) {
                            scoreLabel.text = parts[1]
                        }
                    }
                    return
                }

                scoreLabel.text = "0"
            }
        }

        override fun onFirstAttach() {
            super.onFirstAttach()

            stem?.stemData?.getString(ComponentRegistry.fixtureNameKey)?.let { rawFixtureName ->
                teamLabel.text = splitFixtureName(rawFixtureName)[1]
            }

            // Swaps the inherited right-aligned format for a left-aligned, word-wrapping one.
            teamLabel.textFormat = topicFormat

            this.addChild(separator)
            this.addChild(scoreLabel)
            this.addChild(teamLabel)
        }
    }

    /**
     * Shows the fixture text from the stem and reports its rendered width to its owner after each
     * update.
     */
    class FixtureLabel(context: Context) : AutosizeTextView(context), StemObserver {

        override var stem: TopicStem? = null
            set(value) {
                field?.removeDelegate(this)
                field = value
                field?.addDelegate(this)
                requestChildUpdate()
            }

        var container: LayoutView? = null

        /**
         * Starts true so the first layout pass loads the text; it is set again only by fixture-key
         * updates.
         */
        private var needsTextRefresh = true

        override fun onFirstAttach() {
            super.onFirstAttach()
            autosizeToTextWidth = true
            autosizeToTextHeight = true
            textFormat = indicatorFormat
        }

        /**
         * The owner update is posted to the main queue rather than run inside the current child
         * update, so the score row's relayout and the width report happen afterwards.
         */
        override fun onChildrenUpdate() {
            super.onChildrenUpdate()

            container?.let { scoreRowContainer ->
                GlobalState.mainQueue.post {
                    updateOwnerLayout(scoreRowContainer, this)
                }
            }
        }

        override fun onLayoutChildren() {
            if (needsTextRefresh) {
                needsTextRefresh = false
                val fixtureLabelText =
                    stem?.stemData?.getString(
                        ComponentRegistry.fixtureKey
                    )

                // Set to null when the stem or the fixture key is absent.
                text = fixtureLabelText
            }

            super.onLayoutChildren()
        }

        override fun onStemRemoved(stem: TopicStem) {}

        override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
            if (updateData.getString(ComponentRegistry.fixtureKey) != null) {
                needsTextRefresh = true
                requestChildUpdate()
            }
        }

        /**
         * Requests a relayout of the score row, then passes the label's text-style width to the
         * owner, which forwards it to both score boxes as containerWidth.
         */
        private fun updateOwnerLayout(scoreRowContainer: LayoutView, fixtureLabel: FixtureLabel) {
            scoreRowContainer.requestChildUpdate()
            fixtureLabel.owner?.onWidthChanged(fixtureLabel.getTextStyle().width.toFloat())
        }

        /**
         * Set by FixtureScoreRow to itself in onFirstAttach; while it is null, no width is
         * reported.
         */
        internal var owner: WidthChangeListener? = null
    }
}
