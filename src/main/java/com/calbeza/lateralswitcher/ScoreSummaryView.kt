/*
 * Shows a compact score item for one topic: a small info label plus a row of two columns with two
 * cells each. The first column is filled from the stem's shortScore and the second from its
 * shortPoints, each split at the hyphen. On first attach the item subscribes to the message
 * handler under a key built from the topic id, and each message runs loadTopic, which points the
 * label at the stored stem and rebuilds the scores layout. The row observes its stem, flags itself
 * when either score attribute arrives, and rereads both during layout. Cell and column widths feed
 * each other, so a column stays as wide as its cells.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.TextStyle
import app.theme.ThemePresets

class ScoreSummaryView(context: Context) : LateralSwitcherItem2(context) {
    private var currentTopic: String = ""
    /**
     * Key passed to subscribe in onFirstAttach, kept so that onRemoved unsubscribes the same key.
     */
    private var subscriptionKey: String = ""
    /**
     * Returned by getAdditionalInfo; loadTopic sets its stem and attribute name.
     */
    private var scoreLabel: ScoreLabel = ScoreLabel(context)
    /**
     * Created once, then re-added to scoresWrapper with a refreshed stem on each
     * updateScoresLayout.
     */
    private var stemRow: ScoreStemRow = ScoreStemRow(context)

    /**
     * Fixed 10-high text that sizes to its text width in the small format; these properties are
     * set before the base attach is called, so that step runs with them in place.
     */
    class ScoreLabel(context: Context) : StemTextView(context) {
        override fun onFirstAttach() {
            height = 10f
            autosizeToTextWidth = true
            textFormat = smallFormat

            super.onFirstAttach()
        }
    }

    /**
     * Vertical stack of ScoreCell views with a shared width: setting it copies the value to every
     * subview that is a ComponentView.
     */
    class ScoreColumn(context: Context) : LayoutView(context) {
        var parentRow: ScoreStemRow? = null
        private var cellWidth: Float = 0f

        override var width: Float
            get() = cellWidth
            set(value) {
                // The equality check ends the exchange with ScoreCell's setter. A cell widening to
                // 24 sets the column to 24, the column sets each cell to 24, and the cell that
                // started it returns early because its width is already 24.
                if (cellWidth != value) {
                    cellWidth = value
                    // Keep every cell in the column at the column's width
                    for (view in subviews) {
                        (view as? ComponentView)?.width = cellWidth
                    }
                    onInvalidated()
                }
            }

        override fun onFirstAttach() {
            layout = verticalStack(1f)
        }
    }

    /**
     * Score text cell that keeps its column as wide as itself.
     */
    class ScoreCell(context: Context) : AutosizeTextView(context) {
        var column: ScoreColumn? = null

        override var width: Float
            get() = super.width
            set(value) {
                // An unchanged width returns here, which also stops the cell and column from
                // setting each other again.
                if (super.width == value) return
                super.width = value
                val column = column
                // A cell without a column only changes its own width.
                if (column != null) {
                    column.width = super.width
                    onInvalidated()
                }
            }

        override fun onLayoutChildren() {
            super.onLayoutChildren()
            // After each layout the cell takes the width of its text style, and the setter passes
            // that width on to the column.
            width = getTextStyle().width.toFloat()
        }

        override fun onFirstAttach() {
            super.onFirstAttach()
            text = "0"
            val columnWidth = column?.width ?: 0f
            val style = getTextStyle().width.toFloat()
            // Starts at the larger of the column's current width and the style width. For example,
            // a column already 20 wide and a style width of 14 give 20, so a new cell does not
            // shrink the column.
            width = if (columnWidth > style) columnWidth else style
        }
    }

    /**
     * Row with an info view and the two score columns; it observes a TopicStem and refreshes the
     * cell texts during layout when flagged.
     */
    class ScoreStemRow(context: Context) : LayoutView(context), StemObserver {
        private var homeColumn: ScoreColumn = ScoreColumn(context)
        private var homeFirstCell: ScoreCell = ScoreCell(context)
        private var homeSecondCell: ScoreCell = ScoreCell(context)
        private var awayColumn: ScoreColumn = ScoreColumn(context)
        private var awayFirstCell: ScoreCell = ScoreCell(context)
        private var awaySecondCell: ScoreCell = ScoreCell(context)

        private val infoLabel: ComponentView = ComponentView(context)

        override var stem: TopicStem? = null
            set(value) {
                // Drops the old stem's delegation before attaching to the new stem; a null value
                // only detaches and does not flag a refresh.
                field?.removeDelegate(this)
                field = value
                value?.also {
                    it.addDelegate(this)
                    needsUpdate = true
                    markLayoutPending()
                }
            }

        /**
         * Set by the stem setter and by onStemUpdated; cleared by the next layout pass.
         */
        private var needsUpdate = true

        /**
         * Splits at every hyphen, so '3-1' gives ['3','1']. A string without a hyphen gives a
         * single empty string, which fails the size check in onLayoutChildren.
         */
        private fun splitScore(shortScore: String): List<String> {
            val values = shortScore.split("-")
            return if (values.size > 1) values else listOf("")
        }

        override fun onLayoutChildren() {
            if (needsUpdate) {
                // The flag is cleared before the data checks. A stem lacking either value
                // therefore leaves the cells unchanged until another update sets the flag again.
                needsUpdate = false

                val shortScore = stem?.stemData?.getString(ComponentRegistry.shortScore)
                val shortPoint = stem?.stemData?.getString(ComponentRegistry.shortPoints)

                // Both values must be present and must contain a hyphen.
                if (shortScore == null || !shortScore.contains("-") || shortPoint == null || !shortPoint.contains("-")) return

                val scoreValues = splitScore(shortScore)
                val pointValues = splitScore(shortPoint)

                // For example, shortScore '3-1' and shortPoints '15-30' put 3 and 1 in the home
                // cells and 15 and 30 in the away cells; any parts beyond the second are ignored.
                if (scoreValues.size > 1 && pointValues.size > 1) {
                    homeFirstCell.text = scoreValues[0]
                    homeSecondCell.text = scoreValues[1]

                    awayFirstCell.text = pointValues[0]
                    awaySecondCell.text = pointValues[1]
                }
            }
        }

        override fun onFirstAttach() {
            includeInLayout = true
            // Children sit side by side with a gap of 10: the info view, then the home column,
            // then the away column.
            layout = horizontalFill(10f, setsWidth = true)
            addChild(infoLabel)

            homeColumn.parentRow = this
            homeColumn.height = 36f
            addChild(homeColumn)

            awayColumn.parentRow = this
            awayColumn.height = 36f
            addChild(awayColumn)

            // Two 18-high cells fill each 36-high column; home cells use the bold format and away
            // cells the default format.
            homeFirstCell.height = 18f
            homeFirstCell.column = homeColumn
            homeFirstCell.textFormat = boldFormat
            homeColumn.addChild(homeFirstCell)

            homeSecondCell.height = 18f
            homeSecondCell.column = homeColumn
            homeSecondCell.textFormat = boldFormat
            homeColumn.addChild(homeSecondCell)

            awayFirstCell.height = 18f
            awayFirstCell.column = awayColumn
            awayFirstCell.textFormat = defaultFormat
            awayColumn.addChild(awayFirstCell)

            awaySecondCell.height = 18f
            awaySecondCell.column = awayColumn
            awaySecondCell.textFormat = defaultFormat
            awayColumn.addChild(awaySecondCell)
        }

        override fun onReset() {
            // nothing
        }

        /**
         * Either key in the update is enough; the layout pass rereads both values from the stem's
         * data, not from updateData.
         */
        override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
            if (updateData.getString(ComponentRegistry.shortScore) != null || updateData.getString(ComponentRegistry.shortPoints) != null) {
                needsUpdate = true
                markLayoutPending()
            }
        }

        override fun detachStem() {
            stem?.removeDelegate(this)
            stem = null
        }
    }

    override fun getAdditionalInfo(): ComponentView {
        return scoreLabel
    }

    /**
     * The base attach and the subscription only run when the stem carries a topic id; otherwise
     * neither happens.
     */
    override fun onFirstAttach() {
        val topic = stem?.stemData?.getString(ComponentRegistry.topicId)
        if (topic != null) {
            super.onFirstAttach()
            subscriptionKey = "6V$topic"
            // Each message on this key is passed to loadTopic.
            GlobalState.messageHandler.subscribe(subscriptionKey) { loadTopic(it) }
        }
    }

    override fun onRemoved() {
        // The stem and the subscription are released only once the item has no superview.
        if (superview == null) {
            stem = null
            GlobalState.messageHandler.unsubscribe(subscriptionKey)
        }

        super.onRemoved()
    }

    /**
     * Runs the base layout first, then hands the row the item's current stem and re-adds it.
     */
    override fun updateScoresLayout() {
        super.updateScoresLayout()

        stemRow.stem = stem
        scoresWrapper.addChild(stemRow)
    }

    /**
     * The stem found for the topic goes only to the label; the row keeps using the item's own stem
     * through updateScoresLayout.
     */
    private fun loadTopic(topic: String) {
        val stem = GlobalState.store.findStem(topic)

        currentTopic = topic
        scoreLabel.stem = stem
        scoreLabel.stemAttributeName = ComponentRegistry.infoText

        updateScoresLayout()
    }

    /**
     * Shared text styles: small for the label, bold for home cells, and default for away cells and
     * for ShortScoreView cells.
     */
    companion object {
        val defaultFormat: TextStyle = TextStyle(FontCache.Default(14f), ThemePresets.PresetWhite, Gravity.left)
        val smallFormat: TextStyle = TextStyle(FontCache.Default(10f), ThemePresets.PresetSienna1, Gravity.left)
        val boldFormat: TextStyle = TextStyle(FontCache.DefaultBold(14f), ThemePresets.PresetWhite60Alt, Gravity.left)
    }
}
