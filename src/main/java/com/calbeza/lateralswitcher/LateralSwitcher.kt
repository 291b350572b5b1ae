/*
 * Renders one item in a lateral fixture switcher, built around a TopicStem. A split score row
 * shows each side's name and score, an optional aggregate row appears under it, and two coloured
 * bars run along the bottom; a detail overlay with fixture info, icon and status stays hidden
 * until selection. The stem setter pushes the stem down to every score cell and view.
 * onStemUpdated raises scoreChanged, and the next onLayoutChildren pass widens scoreWidth, which
 * is fanned out to the cells and bars; updateLayout then places the bars about the centre. The
 * stem must be set before onFirstAttach, because that call builds the whole view tree from the
 * stem's data.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.verticalStack

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SportsConfiguration
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.LocalizedTextView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SingleLineTextView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.withAfterCallback
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.util.ModuleId
import kotlin.math.floor
import com.calbeza.gen6.ui.Color2

/**
 * Item state lives in the flags active, itemSelected and animating. The tap handler, the format
 * methods and the two animations set these flags directly, without any guard between them.
 */
open class LateralSwitcher(context: Context) : BaseSwitcherItem(context) {

    override var active = false
    private var animating = false
    override var idealScaleFactor: Float = 0f
    override var id: String = ""

    // Is this menu item currently drawn as selected?
    override var itemSelected = false
    override var delegate: SwitcherDelegate? = null

    override var animationGroup: AnimationGroup? = null

    /**
     * The setter unregisters this item from the old stem before registering with the new one, so
     * updates from the old stem stop arriving. It then hands the same value to all six stem-driven
     * children. Assigning null detaches the item and every one of those children, which is what
     * onRemoved relies on.
     */
    override var stem: TopicStem? = null
        set(value) {
            field?.removeDelegate(this)
            field = value
            field?.addDelegate(this)

            homeSplitCell.stem = value
            awaySplitCell.stem = value
            homeScoreCell.stem = value
            awayScoreCell.stem = value
            fixtureNameView.stem = value
            statusView.stem = value
        }

    /**
     * Whatever value is assigned, both split cells get scoreChanged = true. Clearing this flag in
     * onLayoutChildren therefore still makes the split cells re-read the score on their next pass.
     */
    internal var scoreChanged: Boolean = true
        set(value) {
            field = value
            homeSplitCell.scoreChanged = true
            awaySplitCell.scoreChanged = true
        }

    private var detailContainer = LayoutView(context)

    private var statusView = StemTextView(context)

    private var homeSplitCell = HomeSplitCell(context)
    private var awaySplitCell = AwaySplitCell(context)


    private var homeBar = ScoreBar(context)
    private var awayBar = ScoreBar(context)

    private var homeScoreCell = HomeScoreCell(context)
    private var awayScoreCell = AwayScoreCell(context)
    /**
     * The setter spreads the width to both split cells, both bars and both aggregate cells, then
     * asks for relayout. 27 is the width for a single character, 44 for two and 61 for three (see
     * onLayoutChildren).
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
    /**
     * Both animateSelection and resetAnimation use this length.
     */
    private var animationDuration = 0.5f

    private var splitScoreRow: LayoutView = LayoutView(context)

    private var fixtureNameView = StemTextView(context)


    override val selectedIndicatorOffset: Float get() = -8f

    /**
     * This runs only after a score update. The flag is cleared first, so an early return does not
     * leave it set. If the score does not split into exactly two parts, the whole method exits.
     * Otherwise the longest part sets the width. For example, parts "10" and "2" give length 2, so
     * the width becomes 44. Lengths other than 2 or 3 leave the width as it is, so it never goes
     * back to 27 here.
     */
    final override fun onLayoutChildren() {

        if (scoreChanged) {
            scoreChanged = false
             stem?.let {
                 it.stemData.get(ComponentRegistry.score)?.let{
                     val scores = ScoreStemHelper.splitShortScore(it)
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

        // The width observer is registered before the stem check, so the width tracks UiState even
        // when no stem is present. It keeps a margin of 22.
        UiState.registerObserver(this) { setWidth(it.width - 22) }

        // Without a stem only the observer is set up, and no child views are ever added.
        val stem = this.stem ?: return

        // hasOdds is true only when aggregateScore is present and not empty. It decides both the
        // vertical offset of the split row and whether the aggregate row is added.
        var hasOdds = false
        val odds = stem.stemData.get(ComponentRegistry.aggregateScore)
        if (odds != null) {
            if (stem.stemData.get(ComponentRegistry.aggregateScore) != "") hasOdds = true
        }
        stem.stemData.get(ComponentRegistry.streamingStatus)?.toIntOrNull()
        val matchPeriod: String = stem.stemData.get(ComponentRegistry.matchPeriod) ?: "0"

        setHeight(62f)
        // id changes only when a style key exists; otherwise it keeps its current value.
        if (StemLookup.buildStyleKey(stem) != null) id = StemLookup.buildStyleKey(stem) ?: ""

        // vertically offset the split score row depending on whether the aggregate row is shown
        splitScoreRow.layout = (withAfterCallback(createGapLayout()) {
            // The split row is centred on a target line: 18 with the aggregate row, 22 without.
            // For example, a row 30 high and a target of 22 give y = 22 − (30 − 22)/2 = 18.
            val top = if (hasOdds) 18f else 22f
            splitScoreRow.setY(top - (splitScoreRow.height - top) / 2)
        })
        splitScoreRow.percentWidth = ScreenMetrics.fullWidth()
        addChild(splitScoreRow)
        splitScoreRow.addChild(homeSplitCell)
        splitScoreRow.addChild(awaySplitCell)

        // The aggregate cells join the view tree only in this branch. Without aggregate data their
        // fades in the animations act on views that were never added.
        if (hasOdds) {
            val scoreRow = LayoutView(context)
            scoreRow.layout = verticalStack(topMargin = 40f)
            scoreRow.setPercentWidth(ScreenMetrics.fullWidth())
            addChild(scoreRow)
            scoreRow.addChild(homeScoreCell)
            scoreRow.addChild(awayScoreCell)
        }

        // The bar strip sits 59 down in the 62-high item and is 2 high, so it occupies the bottom
        // edge.
        val barRow = ComponentView(context)
        barRow.setY(59f)
        barRow.setPercentWidth(ScreenMetrics.fullWidth())
        barRow.setHeight(2f)
        addChild(barRow)

        // Colour 0 goes to home and colour 1 to away. These fresh bars replace the ones created at
        // field init, and they start at their own default width of 27 until scoreWidth is next
        // assigned.
        val colours = ScoreStemHelper.colorsForStem(stem)
        homeBar = ScoreBar(context).apply {
            fillStyle = colours[0]
        }
        barRow.addChild(homeBar)

        awayBar = ScoreBar(context).apply {
            fillStyle = colours[1]
        }
        barRow.addChild(awayBar)

        // A tap toggles active. Activating also runs applyNormalFormat, which sets both active and
        // itemSelected to true. The delegate always receives the stem captured at attach time,
        // because the local val shadows the property.
        setTapHandler {
            if (!active) {
                active = true
                applyNormalFormat()
            } else {
                active = false
            }
            stem?.let { tappedStem ->
                delegate?.onItemStemChanged(this@LateralSwitcher, tappedStem)
            }
        }

        // keep the detail overlay horizontally centred
        detailContainer.layout = (withAfterCallback(createGapLayout(4f, setsWidth = true)) {
            // The overlay is centred and floored to a whole pixel. For example, a width of 300
            // with an overlay 120 wide gives x = 90.
            detailContainer.setX(floor(width / 2 - detailContainer.width / 2))
        })
        // The overlay is kept out of the parent layout and starts fully transparent. It is
        // inserted at index 0, so it sits beneath the score content.
        detailContainer.setIncludeInLayout(false)
        detailContainer.setAlpha(0f)
        addSubviewAt(detailContainer, 0)

        // The fixture name line is added only when fixtureInfo is non-empty. It sizes itself to
        // its text.
        if (stem.stemData.get(ComponentRegistry.fixtureInfo)?.isNotEmpty() ?: false) {
            fixtureNameView.apply {
                setY(0f)
                this.stem = stem
                textFormat = leftBoldFormat
                autosizeToTextWidth = true
                autosizeToTextHeight = true
                stemAttributeName = ComponentRegistry.fixtureInfo
            }
            detailContainer.addChild(fixtureNameView)
        }


        run {

            // With an iconFlag of "1" the icon's padding is set to 0; any other value keeps the
            // view's default padding.
            val countryIconView: LateralSwitcherIconView = if (stem.stemData.get(ComponentRegistry.iconFlag) == "1") {
                LateralSwitcherIconView(context).apply { padding = 0f }
            } else {
                LateralSwitcherIconView(context)
            }
            countryIconView.apply {
                setY(0f)
                this.stem = stem
            }
            detailContainer.addChild(countryIconView)
        }

        statusView.stem = stem
        detailContainer.addChild(statusView)
    }

    /**
     * Sets both flags to true without redrawing.
     */
    fun markSelected() {
        itemSelected = true
        active = true
    }

    /**
     * Clears both flags and invalidates the view so it redraws.
     */
    final override fun applySelectedFormat() {
        invalidate()
        active = false
        itemSelected = false
    }

    /**
     * Sets both flags to true. The tap handler also calls this when an item becomes active.
     */
    final override fun applyNormalFormat() {
        invalidate()
        active = true
        itemSelected = true

    }

    /**
     * Fades the detail overlay from 0 to 1 while the bars and aggregate cells fade from 1 to 0.
     * The split score row is not in the list, so it stays visible throughout.
     */
    final override fun animateSelection(fromStart: Boolean) {
        animating = true
        active = false
        AnimationGroup(
            Easing.easeInOutFunction,
            animationDuration,
            list = arrayOf(
                createTween({ detailContainer.alpha = it }, { 0f }, { 1f }),
                createTween({ homeBar.alpha = it }, { 1f }, { 0f }),
                createTween({ awayBar.alpha = it }, { 1f }, { 0f }),
                createTween({ homeScoreCell.alpha = it }, { 1f }, { 0f }),
                createTween({ awayScoreCell.alpha = it }, { 1f }, { 0f })
            )
        )
    }

    /**
     * Runs the exact reverse of animateSelection with the same easing and duration.
     */
    final override fun resetAnimation() {
        animating = false
        active = true
        AnimationGroup(
            Easing.easeInOutFunction,
            animationDuration,
            list = arrayOf(
                createTween({ detailContainer.alpha = it }, { 1f }, { 0f }),
                createTween({ homeBar.alpha = it }, { 0f }, { 1f }),
                createTween({ awayBar.alpha = it }, { 0f }, { 1f }),
                createTween({ homeScoreCell.alpha = it }, { 0f }, { 1f }),
                createTween({ awayScoreCell.alpha = it }, { 0f }, { 1f })
            )
        )
    }

    /**
     * Only updates that carry score, secondaryScore or aggregateScore cause a relayout; all other
     * attribute updates are ignored.
     */
    final override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        if (updateData.get(ComponentRegistry.score) != null ||
            updateData.get(ComponentRegistry.secondaryScore) != null ||
            updateData.get(ComponentRegistry.aggregateScore) != null) {
            scoreChanged = true
            requestChildUpdate()
        }
    }

    final override fun applyScaleRatio(ratio: Float) {
    }

    final override fun updateLayout() {
        super.updateLayout()
        // The two bars meet at the centre line. The home bar ends there and the away bar starts
        // there. For example, a width of 353 and a scoreWidth of 44 put the home bar at
        // floor(176.5 − 44) = 132 and the away bar at 176.
        homeBar.setX(floor(width / 2 - scoreWidth))
        awayBar.setX(floor(width / 2))
    }


    final override fun onRemoved() {

        // The stem is released only once the view has no superview. The stem setter then
        // unregisters this item and every child from it.
        if (superview == null) {
            // view has been detached, release stem
            stem = null
        }
        super.onRemoved()
    }

    /**
     * Shows one side of the aggregate score. parts is computed once at first attach, and the
     * subclasses choose which half to show.
     */
    open class ScoreCell(context: Context) : LayoutView(context), StemObserver {

        var scoreWidth: Float = 27f
            set(value) {
                field = value
                requestChildUpdate()
            }
        var labelView = StemTextView(context)
        var scoreView = LocalizedTextView(context)
        var parts: Array<String>? = null

        /**
         * A relayout is requested only for a non-null stem; clearing the stem just unregisters.
         */
        final override var stem: TopicStem? = null
            set(value) {
                field?.removeDelegate(this)
                field = value
                field?.addDelegate(this)
                value?.let {
                    requestChildUpdate()
                }
            }

        override fun onFirstAttach() {
            layout = verticalStack(verticalGap = 11f)
            setPercentWidth(ScreenMetrics.fullWidth())

            scoreView.let {
                it.setHeight(14f)
                it.unsubscribe("aggscore", ModuleId.LateralSwitcher)
                it.textFormat = rightFormat
            }
            labelView.let {
                it.setHeight(14f)
                it.setWidth(scoreWidth)
                it.textFormat = centerBoldFormat
            }
            // parts is set only when aggregateScore contains "-". Otherwise it stays null and the
            // subclasses add no children at all.
            val scores = stem?.stemData?.get(ComponentRegistry.aggregateScore)
            if (scores != null && (stem?.stemData?.get(ComponentRegistry.aggregateScore) ?: "").contains("-")) {
                parts = ScoreStemHelper.splitShortScore(stem?.stemData?.get(ComponentRegistry.aggregateScore) ?: "")
            }
            requestChildUpdate()
        }

        /**
         * The label takes scoreWidth and the text view takes the rest, minus the 11 gap. For
         * example, a width of 200 and a scoreWidth of 44 leave 145.
         */
        final override fun updateLayout() {
            labelView.setWidth(scoreWidth)
            scoreView.setWidth(width - scoreWidth - 11f)
            super.updateLayout()
        }

    }

    /**
     * Shows the first aggregate part. The score view comes before the label, mirroring
     * AwayScoreCell.
     */
    class HomeScoreCell (context: Context) : ScoreCell(context) {

        override fun onFirstAttach() {
            super.onFirstAttach()
            parts?.get(0)?.let { score ->

                labelView.text = score
                scoreView.textFormat = rightFormat

                addChild(scoreView)
                addChild(labelView)
            }
        }
    }

    /**
     * Shows the second aggregate part. It blanks the score view's text and adds the label first.
     */
    class AwayScoreCell(context: Context) : ScoreCell(context) {
        override fun onFirstAttach() {
            super.onFirstAttach()
            parts?.get(1)?.let { score ->
                labelView.text = score
                scoreView.text = ""
                scoreView.textFormat = leftFormat

                addChild(labelView)
                addChild(scoreView)
            }
        }
    }


    /**
     * Draws a solid bar 2 high and scoreWidth wide in fillStyle. The item places a pair of these
     * under the scores.
     */
    class ScoreBar(context: Context) : ComponentView(context) {

        var fillStyle: Color2 = ThemePresets.PresetWhite
            set(value) {
                field = value
                markGraphicsInvalidated()
            }

        /**
         * Changing the width resizes drawingRect and marks the graphics for redraw. The next child
         * update then sets the view width to match.
         */
        var scoreWidth = 27f
            set(value) {
                field = value
                drawingRect.setScaledBounds(0f, 0f, value, 2f)
                requestChildUpdate()
                markGraphicsInvalidated()
            }

        /**
         * This is built from the initial width of 27; only the scoreWidth setter changes it
         * afterwards.
         */
        val drawingRect = ScaledRect(0f, 0f, scoreWidth, 2f)


        override fun onFirstAttach() {

            setHeight(2f)
            // Attach fixes the width at 27; onChildrenUpdate later applies scoreWidth when an
            // update runs.
            setWidth(27f)
            markGraphicsInvalidated()
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.fillRect(drawingRect, fillStyle)
        }

        override fun onChildrenUpdate() {
            setWidth(scoreWidth)
        }
    }

    /**
     * Shows one side of the split score row: the team's score in the headline-styled label, and
     * the team name, taken from fixtureName, in scoreView.
     */
    open class SplitScoreCell(context: Context) : LayoutView(context), StemObserver {

        var scoreWidth: Float = 27f
            set(value) {
                field = value
                requestChildUpdate()
            }
        var labelView = StemTextView(context)
        var scoreView = SingleLineTextView(context)
        /**
         * Every assignment, including false, requests a child update. A cleared flag makes the
         * next pass do nothing.
         */
        var scoreChanged: Boolean = true
            set(value) {
                field = value
                requestChildUpdate()
            }

        final override var stem: TopicStem? = null
            set(value) {
                field?.removeDelegate(this)
                field = value
                field?.addDelegate(this)
                value?.let {
                    requestChildUpdate()
                }
            }

        override fun onFirstAttach() {
            layout = createGapLayout(11f)
            setPercentWidth(ScreenMetrics.fullWidth())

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
            // This uses the same sizing as ScoreCell: the label gets scoreWidth and the name gets
            // the rest minus the 11 gap.
            scoreView.setWidth(width - scoreWidth - 11f)
            super.updateLayout()
        }

        /**
         * Delimiters are tried in order and the first one found wins. Spaced forms come before the
         * bare "vs" and "-". For example, "Home vs Away" matches " vs " and gives ["Home",
         * "Away"]. With no match the result is two empty strings. A repeated delimiter gives more
         * than two parts, and callers read only indexes 0 and 1.
         */
        fun splitFixtureName(fixtureName: String): Array<String> {
            var fixtures = arrayOf("", "")
            val delimiters = arrayOf(" @ ", " v ", " V ", " vs ", " VS ", "vs", "-")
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


        /**
         * A missing score shows "0". A score without "-" leaves the previous label text in place.
         * Otherwise the first part is shown, for example "3" from "3-1" if the split gives two
         * parts.
         */
        override fun onLayoutChildren() {
            if (scoreChanged) {
                scoreChanged = false
                if (stem?.stemData?.get(ComponentRegistry.score) != null) {
                    val score = stem?.stemData?.get(ComponentRegistry.score) ?: ""
                    if (score.contains("-")) {
                        val scores = ScoreStemHelper.splitShortScore(score)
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

            // The home side takes the first half of the fixture name. Its name view sits before
            // the label.
            stem?.stemData?.get(ComponentRegistry.fixtureName)?.let {
                val title = splitFixtureName(
                    stem?.stemData?.get(ComponentRegistry.fixtureName) ?: ""
                )[0]
                scoreView.text = title
            }
            addChild(scoreView)
            addChild(labelView)
        }
    }

    class AwaySplitCell (context: Context) : SplitScoreCell(context) {
        /**
         * This works like HomeSplitCell but shows the second part of the score.
         */
        override fun onLayoutChildren() {
            if (scoreChanged) {
                scoreChanged = false
                if (stem?.stemData?.get(ComponentRegistry.score) != null) {
                    val score = stem?.stemData?.get(ComponentRegistry.score) ?: ""
                    if (score.contains("-")) {
                        val scores = ScoreStemHelper.splitShortScore(score)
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
            // The away side takes the second half of the fixture name. It uses word-wrapping left
            // text and puts the label first.
            super.onFirstAttach()
            stem?.stemData?.get(ComponentRegistry.fixtureName)?.let {
                val title = splitFixtureName(
                    stem?.stemData?.get(ComponentRegistry.fixtureName) ?: ""
                )[1]
                scoreView.text = title
            }
            scoreView.textFormat = leftWrapFormat

            addChild(labelView)
            addChild(scoreView)
        }
        override fun updateLayout() {
            super.updateLayout()
             // This trims another 40 after the base sizing. For example, a width of 200 and a
             // scoreWidth of 27 give 162, then 122.
             scoreView.setWidth(scoreView.width - 40f)
        }
    }

    /**
     * These shared text styles are used by the item and its nested cells. The bold and header
     * fonts come from FontCache at the given point sizes.
     */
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
            FontCache.Default(11f),
            ThemePresets.PresetWhite,
            Gravity.right
        )

        val leftFormat: TextStyle = TextStyle(
            FontCache.Default(11f),
            ThemePresets.PresetWhite,
            Gravity.left
        )

        val leftSmallFormat: TextStyle = TextStyle(
            FontCache.Default(11f),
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
