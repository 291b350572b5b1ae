package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.verticalStack

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.atozmenumodule.AppComponentRegistrar
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SportsConfiguration
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.FillStyle
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.LocalizedTextView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SingleLineTextView
import com.calbeza.gen6.ui.SplitFixtureView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.tween
import com.calbeza.gen6.ui.withLayoutHandler
import com.calbeza.gen6.util.ModuleId
import kotlin.math.floor
import com.calbeza.gen6.ui.Color2

open class LateralSwitcher(context: Context) : BaseSwitcherItem(context) {

    private var active = false
    private var animating = false
    private var idealScaleFactor: Float = 0f
    private var itemId: String = ""

    // Is this menu item currently drawn as selected?
    private var itemSelected = false
    private var delegate: SwitcherDelegate? = null

    private var animationGroup: AnimationGroup? = null

    private var stem: TopicStem? = null

    internal var scoreChanged: Boolean = true
        set(value) {
            field = value
            // Every assignment marks both split cells as changed, even false. This makes them
            // re-read the score on their next child layout.
            homeSplitCell.scoreChanged = true
            awaySplitCell.scoreChanged = true
        }

    private var detailContainer = LayoutView(context)

    private var statusView = StatusView(context)

    private var homeSplitCell = HomeSplitCell(context)
    private var awaySplitCell = AwaySplitCell(context)


    private var homeBar = ScoreBar(context)
    private var awayBar = ScoreBar(context)

    private var homeScoreCell = HomeScoreCell(context)
    private var awayScoreCell = AwayScoreCell(context)
    /**
     * Pushes the width to all six score children, so labels, bars and cells in both rows stay
     * equally wide.
     */
    private var scoreWidth = 27f
        set(value) {
            field = value
            homeSplitCell.scoreWidth = value
            awaySplitCell.scoreWidth = field
            homeBar.scoreWidth = field
            awayBar.scoreWidth = field
            homeScoreCell.scoreWidth = field
            awayScoreCell.scoreWidth = field
            requestChildUpdate()
        }
    private var animationDuration = 0.5f

    private var splitScoreRow: LayoutView = LayoutView(context)

    private var fixtureNameView = SplitFixtureView(context)


    override fun getSelectedIndicatorOffset(): Float {
        return -8f
    }

    final override fun onLayoutChildren() {

        if (scoreChanged) {
            // The flag is cleared before the stem is read, so the early returns below still leave
            // it false. Because of the setter, clearing it also marks both split cells as changed.
            scoreChanged = false
             getStem()?.let {
                 it.stemData.get(ComponentRegistry.score)?.let{
                     val scores = ScoreStemHelper.splitScore(it)
                     // Only a two-sided score is measured. The longest side sets the width, for
                     // example "10-9" gives "10", length 2, so 44. Lengths other than 2 or 3 keep
                     // the current width.
                     if ( scores.size != 2 ) return
                     val score = scores.maxByOrNull { it.length } ?: return
                     when ( score.length ) {
                         2 ->
                             scoreWidth = 44f
                         3 ->
                             scoreWidth = 61f
                     }
                 }
             }
        }
    }

    final override fun onFirstAttach() {

        // Width tracks the observed screen width, always 22 narrower.
        UiState.registerObserver(this) { setWidth(it.width - 22) }

        val stem = getStem() ?: return

        var hasOdds = false
        // hasOdds is true only when the aggregate score is present and non-empty. It decides
        // whether the aggregate row is built and which top offset the split row uses.
        val odds = stem.stemData.get(ComponentRegistry.aggregateScore)
        if (odds != null) {
            if (stem.stemData.get(ComponentRegistry.aggregateScore) != "") hasOdds = true
        }
        stem.stemData.get(ComponentRegistry.streamingStatus)?.toIntOrNull()
        val matchPeriod: String = stem.stemData.get(ComponentRegistry.matchPeriod) ?: "0"
        SportsConfiguration.runningPeriods.contains(matchPeriod)

        setHeight(62f)
        // The id changes only when a stem id is available. Otherwise the previous id stays.
        if (StemIdHelper.itemId(stem) != null) setId(StemIdHelper.itemId(stem) ?: "")

        // vertically offset the split score row depending on whether the aggregate row is shown
        splitScoreRow.layout = (withLayoutHandler(switcherLayout()) {
            val top = if (hasOdds) 18f else 22f
            // Centres the row on the chosen top line. With a row height of 26 and top 22 this
            // gives 22 - (26 - 22) / 2 = 20. With top 18 it gives 18 - 4 = 14.
            splitScoreRow.setY(top - (splitScoreRow.height - top) / 2)
        })
        AppComponentRegistrar.leftWebViewRectF = ScreenMetrics, splitScoreRow
        addChild(splitScoreRow)
        splitScoreRow.addChild(homeSplitCell)
        splitScoreRow.addChild(awaySplitCell)

        if (hasOdds) {
            val scoreRow = LayoutView(context)
            scoreRow.layout = verticalStack(topMargin = 40f)
            scoreRow.setPercentWidth(ScreenMetrics.containerWidth)
            addChild(scoreRow)
            scoreRow.addChild(homeScoreCell)
            scoreRow.addChild(awayScoreCell)
        }

        val barRow = ComponentView(context)
        barRow.setY(59f)
        barRow.setPercentWidth(ScreenMetrics.containerWidth)
        barRow.setHeight(2f)
        addChild(barRow)

        val colours = ScoreStemHelper.barColours(stem)
        // These replace the bars created with the fields. The colour list must hold at least two
        // entries, home first and away second.
        homeBar = ScoreBar(context).apply {
            fillStyle = colours[0]
        }
        barRow.addChild(homeBar)

        awayBar = ScoreBar(context).apply {
            fillStyle = colours[1]
        }
        barRow.addChild(awayBar)

        // A tap toggles the active flag, and select() runs only when becoming active. The delegate
        // is told about every tap while a stem is set.
        setTapHandler {
            if (!getActive()) {
                setActive(true)
                select()
            } else {
                setActive(false)
            }
            getStem()?.let { tappedStem ->
                getDelegate()?.onItemTapped(this@LateralSwitcher, tappedStem)
            }
        }

        // keep the detail overlay horizontally centred
        detailContainer.layout = (withLayoutHandler(switcherLayout(gap = 4f, autoSize = true)) {
            // Floored so the overlay lands on a whole x. For example, width 300 and overlay 125
            // gives 87.
            detailContainer.setX(floor(width / 2 - detailContainer.width / 2))
        })
        // Kept out of the stack layout so the overlay does not push the score rows. Index 0 draws
        // it beneath them, and alpha 0 hides it until animateSelection fades it in.
        detailContainer.setIncludeInLayout(false)
        detailContainer.setAlpha(0f)
        addChildAt(detailContainer, 0)

        // The fixture name is shown only when the fixture info attribute is non-empty.
        if (stem.stemData.get(ComponentRegistry.fixtureInfo)?.isNotEmpty() ?: false) {
            fixtureNameView.apply {
                setY(0f)
                setStem(stem)
                textFormat = leftBoldFormat
                autosizeToTextWidth = true
                autosizeToTextHeight = true
                stemAttributeName = ComponentRegistry.fixtureInfo
            }
            detailContainer.addChild(fixtureNameView)
        }


        if (GlobalState.instance.settings.isTraderEnabled) {

            // A flag value of "1" selects the label holder. Any other value, or none, uses the
            // icon view.
            val countryIconView: LateralSwitcherIconView = if (stem.stemData.get(ComponentRegistry.iconFlag) == "1") {
                StemLabelViewHolder(context)
            } else {
                StemIconView(context)
            }
            countryIconView.apply {
                setY(0f)
                setStem(stem)
                textFormat = leftSmallFormat
                autosizeToTextHeight = true
                autosizeToTextWidth = true
            }
            detailContainer.addChild(countryIconView)
        }

        statusView.setStem(stem)
        detailContainer.addChild(statusView)
    }

    /**
     * Sets both flags without resetItemState, unlike select().
     */
    fun markSelected() {
        setItemSelected(true)
        setActive(true)
    }

    override fun setItemSelected(value: Boolean) {
        itemSelected = value
    }

    final override fun deselect() {
        resetItemState()
        setActive(false)
        setItemSelected(false)
    }

    final override fun select() {
        resetItemState()
        setActive(true)
        setItemSelected(true)

    }

    /**
     * Fades the detail overlay in while the bars and aggregate cells fade out over
     * animationDuration. resetAnimation runs the same tweens in reverse.
     */
    final override fun animateSelection(fromStart: Boolean) {
        animating = true
        setActive(false)
        AnimationGroup(
            Easing.easeInOutFunction,
            animationDuration,
            list = arrayOf(
                tween({ detailContainer.setAlpha(it) }, { 0f }, { 1f }),
                tween({ homeBar.setAlpha(it) }, { 1f }, { 0f }),
                tween({ awayBar.setAlpha(it) }, { 1f }, { 0f }),
                tween({ homeScoreCell.setAlpha(it) }, { 1f }, { 0f }),
                tween({ awayScoreCell.setAlpha(it) }, { 1f }, { 0f })
            )
        )
    }

    final override fun resetAnimation() {
        animating = false
        setActive(true)
        AnimationGroup(
            Easing.easeInOutFunction,
            animationDuration,
            list = arrayOf(
                tween({ detailContainer.setAlpha(it) }, { 1f }, { 0f }),
                tween({ homeBar.setAlpha(it) }, { 0f }, { 1f }),
                tween({ awayBar.setAlpha(it) }, { 0f }, { 1f }),
                tween({ homeScoreCell.setAlpha(it) }, { 0f }, { 1f }),
                tween({ awayScoreCell.setAlpha(it) }, { 0f }, { 1f })
            )
        )
    }

    override fun getAnimationGroup(): AnimationGroup? {
        return animationGroup
    }

    override fun setAnimationGroup(value: AnimationGroup?) {
        animationGroup = value
    }

    final override fun applyScaleRatio(ratio: Float) {
    }

    override fun getIdealScaleFactor(): Float {
        return idealScaleFactor
    }

    override fun setIdealScaleFactor(value: Float) {
        idealScaleFactor = value
    }


    override fun setActive(value: Boolean) {
        active = value
    }

    override fun getActive(): Boolean {
        return active
    }

    override fun setDelegate(value: SwitcherDelegate?) {
        delegate = value
    }

    override fun getDelegate(): SwitcherDelegate? {
        return delegate
    }

    override fun getItemId(): String {
        return this.itemId
    }

    override fun setId(value: String) {
        itemId = value
    }

    override fun getItemSelected(): Boolean {
        return itemSelected
    }

    final override fun stemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        // Only score-related attributes trigger a rescan. Other updates leave scoreWidth and the
        // labels untouched.
        if (updateData.get(ComponentRegistry.score) != null ||
            updateData.get(ComponentRegistry.secondaryScore) != null ||
            updateData.get(ComponentRegistry.aggregateScore) != null) {
            scoreChanged = true
            requestChildUpdate()
        }
    }

    override fun setStem(value: TopicStem?) {
        // The old stem's listener is dropped before switching, so a stem never calls back into a
        // view that no longer shows it. All child cells are then pointed at the same stem.
        stem?.removeListener(this)
        stem = value
        stem?.addListener(this)

        homeSplitCell.setStem(getStem())
        awaySplitCell.setStem(getStem())
        homeScoreCell.setStem(getStem())
        awayScoreCell.setStem(getStem())
        fixtureNameView.setStem(getStem())
        statusView.setStem(getStem())
    }

    override fun getStem(): TopicStem? {
        return stem
    }

    final override fun updateLayout() {
        super.updateLayout()
        // The home bar ends exactly at the centre and the away bar starts there. With width 320
        // and scoreWidth 44, home x is 116 and away x is 160.
        homeBar.setX(floor(width / 2 - scoreWidth))
        awayBar.setX(floor(width / 2))
    }


    final override fun onDetached() {

        // The stem is released only when the view has no parent. A detach that still leaves a
        // parent keeps its listener.
        if (parent == null) {
            // view has been detached, release stem
            setStem(null)
        }
        super.onDetached()
    }

    open class ScoreCell(context: Context) : LayoutView(context), StemObserver {

        private var stem: TopicStem? = null
        var scoreWidth: Float = 27f
            set(value) {
                field = value
                requestChildUpdate()
            }
        var labelView = StemTextView(context)
        var scoreView = LocalizedTextView(context)
        var parts: Array<String>? = null

        final override fun getStem(): TopicStem? {
            return stem
        }

        final override fun setStem(value: TopicStem?) {
            stem?.removeListener(this)
            stem = value
            stem?.addListener(this)
            value?.let {
                requestChildUpdate()
            }
        }

        final override fun stemCleared() {}

        override fun onFirstAttach() {
            layout = verticalStack(verticalGap = 11f)
            setPercentWidth(ScreenMetrics.cellWidth)

            scoreView.let {
                it.setHeight(14f)
                it.localizedText = "aggscore", ModuleId.LateralSwitcher
                it.textFormat = rightFormat
            }
            labelView.let {
                it.setHeight(14f)
                it.setWidth(scoreWidth)
                it.textFormat = centerBoldFormat
            }
            val scores = stem?.stemData?.get(ComponentRegistry.aggregateScore)
            // parts is set only when the aggregate score contains "-". Otherwise it stays null,
            // and the home and away score cells add no children.
            if (scores != null && (stem?.stemData?.get(ComponentRegistry.aggregateScore) ?: "").contains("-")) {
                parts = ScoreStemHelper.splitScore(stem?.stemData?.get(ComponentRegistry.aggregateScore) ?: "")
            }
            requestChildUpdate()
        }

        final override fun updateLayout() {
            labelView.setWidth(scoreWidth)
            // The score text takes whatever remains beside the label and the 11 gap. For example,
            // a 150-wide cell with scoreWidth 27 leaves 112.
            scoreView.setWidth(width - scoreWidth - 11f)
            super.updateLayout()
        }

    }

    class HomeScoreCell (context: Context) : ScoreCell(context) {

        override fun onFirstAttach() {
            super.onFirstAttach()
            // Text is added before the label, so the home label sits on the inner side next to the
            // away label.
            parts?.get(0)?.let { score ->

                labelView.text = score
                scoreView.textFormat = rightFormat

                addChild(scoreView)
                addChild(labelView)
            }
        }
    }

    class AwayScoreCell(context: Context) : ScoreCell(context) {
        override fun onFirstAttach() {
            super.onFirstAttach()
            parts?.get(1)?.let { score ->
                labelView.text = score
                scoreView.text = ""
                scoreView.textFormat = leftFormat

                // The label is added first, mirroring the home cell so both labels meet in the
                // middle.
                addChild(labelView)
                addChild(scoreView)
            }
        }
    }


    class ScoreBar(context: Context) : ComponentView(context) {

        var fillStyle: FillStyle = ThemePresets.PresetWhite
            set(value) {
                field = value
                invalidateDraw()
            }

        var scoreWidth = 27f
            set(value) {
                field = value
                // The fill rect follows scoreWidth, so the drawn bar always matches the width set
                // in updateLayout.
                drawingRect.rect = 0f, 0f, value, 2f
                requestChildUpdate()
                invalidateDraw()
            }

        val drawingRect = ScaledRect(0f, 0f, scoreWidth, 2f)


        override fun onFirstAttach() {

            setHeight(2f)
            setWidth(27f)
            invalidateDraw()
        }

        override fun drawContent(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.fillRect(drawingRect, fillStyle)
        }

        /**
         * Replaces the fixed 27 from onFirstAttach with the current scoreWidth on every layout
         * pass.
         */
        override fun updateLayout() {
            setWidth(scoreWidth)
        }
    }

    open class SplitScoreCell(context: Context) : LayoutView(context), StemObserver {

        private var stem: TopicStem? = null
        var scoreWidth: Float = 27f
            set(value) {
                field = value
                requestChildUpdate()
            }
        var labelView = StemTextView(context)
        var scoreView = SingleLineTextView(context)
        var scoreChanged: Boolean = true
            set(value) {
                field = value
                requestChildUpdate()
            }

        final override fun getStem(): TopicStem? {
            return stem
        }

        final override fun setStem(value: TopicStem?) {
            stem?.removeListener(this)
            stem = value
            stem?.addListener(this)
            value?.let {
                requestChildUpdate()
            }
        }

        final override fun stemCleared() {}

        override fun onFirstAttach() {
            layout = switcherLayout(gap = 11f)
            setPercentWidth(ScreenMetrics.cellWidth)

            scoreView.let {
                it.autosizeToTextHeight = true
                it.textFormat = rightBoldFormat
            }
            labelView.let {
                it.setHeight(26f)
                it.setWidth(scoreWidth)
                it.textFormat = headlineFormat
            }
            requestChildUpdate()
        }

        override fun updateLayout() {
            labelView.setWidth(scoreWidth)
            // Same split as the aggregate cell: cell width minus label width minus the 11 gap.
            scoreView.setWidth(width - scoreWidth - 11f)
            super.updateLayout()
        }

        fun splitFixtureName(fixtureName: String): Array<String> {
            // If no delimiter matches, both entries stay empty, so callers indexing [0] and [1]
            // get "".
            var fixtures = arrayOf("", "")
            val delimiters = arrayOf(" @ ", " v ", " V ", " vs ", " VS ", "vs", "-")
            // Delimiters are tried in order and the first match wins. " @ " and the spaced forms
            // are checked before bare "vs" and "-". A matched split always yields at least two
            // entries, but can yield more, as in "A - B - C".
            for (d in delimiters) {
                if (fixtureName.contains(d)) {
                    fixtures = fixtureName.split(d).toTypedArray()
                    break
                }
            }
            return fixtures
        }
    }


    class HomeSplitCell (context: Context) : SplitScoreCell(context) {


        override fun onLayoutChildren() {
            if (scoreChanged) {
                scoreChanged = false
                // A missing score shows "0". A score without "-", or one that splits into fewer
                // than two parts, leaves the label as it was.
                if (getStem()?.stemData?.get(ComponentRegistry.score) != null) {
                    val score = getStem()?.stemData?.get(ComponentRegistry.score) ?: ""
                    if (score.contains("-")) {
                        val scores = ScoreStemHelper.splitScore(score)
                        if (scores.size > 1) {
                            labelView.text = scores[0]
                        }
                    }
                } else {
                    labelView.text = "0"
                }
            }

        }
        override fun onFirstAttach() {
            super.onFirstAttach()

            getStem()?.stemData?.get(ComponentRegistry.fixtureName)?.let {
                val title = splitFixtureName(
                    getStem()?.stemData?.get(ComponentRegistry.fixtureName) ?: ""
                )[0]
                scoreView.text = title
            }
            addChild(scoreView)
            addChild(labelView)
        }
    }

    class AwaySplitCell (context: Context) : SplitScoreCell(context) {
        override fun onLayoutChildren() {
            if (scoreChanged) {
                scoreChanged = false
                // Same rule as the home cell, but it reads the second side.
                if (getStem()?.stemData?.get(ComponentRegistry.score) != null) {
                    val score = getStem()?.stemData?.get(ComponentRegistry.score) ?: ""
                    if (score.contains("-")) {
                        val scores = ScoreStemHelper.splitScore(score)
                        if (scores.size > 1) {
                            labelView.text = scores[1]
                        }
                    }
                } else {
                    labelView.text = "0"
                }
            }
        }
        override fun onFirstAttach() {
            super.onFirstAttach()
            getStem()?.stemData?.get(ComponentRegistry.fixtureName)?.let {
                val title = splitFixtureName(
                    getStem()?.stemData?.get(ComponentRegistry.fixtureName) ?: ""
                )[1]
                scoreView.text = title
            }
            scoreView.textFormat = leftWrapFormat

            addChild(labelView)
            addChild(scoreView)
        }
        override fun updateLayout() {
            super.updateLayout()
             // Runs after the base layout, so this trims a further 40 from the width that step
             // already assigned to the away text.
             scoreView.setWidth(scoreView.width - 40f)
        }
    }

    companion object {

        val rightBoldFormat: TextStyle = TextStyle(
            FontCache.getBold(13f),
            ThemePresets.PresetWhite,
            Gravity.right
        )
        val leftWrapFormat: TextStyle = TextStyle(
            FontCache.getBold(13f),
            ThemePresets.PresetWhite,
            Gravity.left,
            LineBreakMode.byWordWrapping
        )
        val headlineFormat: TextStyle = TextStyle(
            FontCache.getHeader(22f),
            ThemePresets.PresetWhite40,
            Gravity.center,
            LineBreakMode.byClipping
        )
        val centerBoldFormat: TextStyle = TextStyle(
            FontCache.getBold(11f),
            ThemePresets.PresetWhite40,
            Gravity.center
        )
        val rightFormat: TextStyle = TextStyle(
            FontCache.getDefault(11f),
            ThemePresets.PresetWhite,
            Gravity.right
        )

        val leftFormat: TextStyle = TextStyle(
            FontCache.getDefault(11f),
            ThemePresets.PresetWhite,
            Gravity.left
        )

        val leftSmallFormat: TextStyle = TextStyle(
            FontCache.getDefault(11f),
            ThemePresets.PresetSlateBlue2,
            Gravity.left
        )
        val leftBoldFormat: TextStyle = TextStyle(
            FontCache.getBold(11f),
            ThemePresets.PresetSlateBlue2,
            Gravity.left
        )
    }
}
