/*
 * Shows a short score item as a horizontal list of two-line cells followed by a ScoreView in
 * short-points mode. The list has one cell per comma-separated entry in shortPoints plus a final
 * cell for shortScore. Setting the list's stem discards the existing rows and builds new ones from
 * those two values. Later stem updates rewrite the last row and may append another. Each cell
 * stacks two autosizing text views in a fixed 36-high column.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemObserver

class ShortScoreView(context: Context) : LateralSwitcherItem2(context) {
    private var pointsView: ScoreView = ScoreView(context)
    private var scoreList: ShortScoreList = ShortScoreList(context)

    /**
     * Builds the scores layout once on first attach.
     */
    override fun onFirstAttach() {
        super.onFirstAttach()

        updateScoresLayout()
    }

    /**
     * Column 22 wide holding two 18-high texts; cellWidth only takes effect if it is set before
     * attach, since onFirstAttach reads it.
     */
    class ShortScoreCell(context: Context) : LayoutView(context) {
        var topText: AutosizeTextView = AutosizeTextView(context)
        var bottomText: AutosizeTextView = AutosizeTextView(context)

        var cellWidth: Float = 22f

        override fun onFirstAttach() {
            height = 36f
            width = cellWidth

            layout = verticalStack(1f)

            topText.height = 18f
            topText.width = cellWidth
            topText.textFormat = defaultFormat
            addChild(topText)

            bottomText.height = 18f
            bottomText.width = cellWidth
            bottomText.textFormat = defaultFormat
            addChild(bottomText)
        }
    }

    class ShortScoreList(context: Context) : LayoutView(context), StemObserver {
        private var currentStem: TopicStem? = null
        override var stem: TopicStem?
            get() = currentStem
            set(value) {
                // Delegation moves from the old stem to the new one before the rows are rebuilt.
                this.currentStem?.removeDelegate(this)
                this.currentStem = value
                this.currentStem?.addDelegate(this)
                this.currentStem?.also {
                    // Rows built for an earlier stem give way to this stem's rows.
                    rowList.forEach { row -> row.onLayoutPass() }
                    rowList.clear()
                    val shortScore = it.stemData?.getString(ComponentRegistry.shortScore)
                    val shortPoints = it.stemData?.getString(ComponentRegistry.shortPoints)
                    // Rows are built only when both values exist; otherwise the list stays empty.
                    if (shortScore != null && shortPoints != null) {
                        updateRows(shortScore, shortPoints, false)
                    }

                    markLayoutPending()
                }
            }

        var rowWidth: Float = 22f
        /**
         * Tracks the row count: a full build sets it to the number of entries plus one, and each
         * update carrying both values raises it by one.
         */
        private var updateCount = 0
        private var rowList: MutableList<ShortScoreCell> = mutableListOf()
        private var scoreText: String = ""

        override fun onFirstAttach() {
            layout = horizontalFill(horizontalGap = 4f, setsWidth = true)
            // scoreText is read once, on first attach, from whichever stem is set by then.
            scoreText = currentStem?.stemData?.getString(ComponentRegistry.scoreText) ?: ""
        }

        override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
            val shortScore = updateData.getString(ComponentRegistry.shortScore)
            val shortPoints = updateData.getString(ComponentRegistry.shortPoints)
            // With both values, every row is reset to rowWidth and a new row is appended. With
            // only shortScore, the last row's text is replaced.
            if (shortScore != null && shortPoints != null) {
                updateCount++
                for (row in rowList) {
                    row.width = rowWidth
                }

                updateRows(shortScore, shortPoints, true)
            } else shortScore?.let { updateRows(it, update = true) }
        }

        /**
         * With update false, each comma-separated entry becomes a row and shortScore becomes the
         * final row. For example, '6-4,3-6,' and '1-2' give rows 6/4, 3/6 and 1/2 and set
         * updateCount to 3; the empty entry after the trailing comma is dropped.
         */
        private fun updateRows(shortScore: String, shortPoint: String = "", update: Boolean) {
            if (update) {
                if (shortPoint == "") {
                    // With only shortScore, the last row shows it when it splits into two parts,
                    // e.g. '2-1' gives 2 over 1.
                    rowList.lastOrNull()?.also {
                        val tempPoints = shortScore.split("-")
                        if (tempPoints.size > 1) {
                            it.topText.text = tempPoints[0]
                            it.bottomText.text = tempPoints[1]
                        }
                    }
                } else {
                    // With both values, the last row takes the last points entry and a row for
                    // shortScore follows. Rows 6/4 and 1/2 updated with '6-4,7-5' and '0-0' become
                    // 6/4, 7/5 and 0/0.
                    rowList.lastOrNull()?.also {
                        val tempPoints = shortPoint.split(",").filter { str -> str.isNotEmpty() }
                        val populateList = tempPoints.last().split("-")
                        it.topText.text = populateList[0]
                        it.bottomText.text = populateList[1]
                        addRow(shortScore.split("-"))
                    }
                }
                onInvalidated()
            } else {
                val pointSets = shortPoint.split(",").filter { it.isNotEmpty() }
                updateCount = pointSets.size + 1
                for (points in pointSets) {
                    points.also { addRow(it.split("-")) }
                }

                addRow(shortScore.split("-"))
            }
            (superview as? LayoutView)?.requestChildUpdate()
        }

        override fun onReset() {}

        override fun detachStem() {
            stem?.removeDelegate(this)
            stem = null
        }

        /**
         * Parts after the second are ignored; fewer than two parts show 0 over 0.
         */
        private fun addRow(data: List<String>) {
            val row = ShortScoreCell(context).also { cell ->
                cell.width = rowWidth
                if (data.size > 1) {
                    cell.topText.text = data[0]
                    cell.bottomText.text = data[1]
                } else {
                    cell.topText.text = "0"
                    cell.bottomText.text = "0"
                }
            }

            rowList.add(row)
            addChild(row)
            onInvalidated()
        }
    }

    /**
     * Adds the short-score list, then a ScoreView set to short points; both are given the item's
     * stem.
     */
    override fun updateScoresLayout() {
        super.updateScoresLayout()

        scoreList.stem = stem
        scoresWrapper.addChild(scoreList)

        pointsView.useShortPoints = true
        pointsView.stem = stem
        scoresWrapper.addChild(pointsView)
    }
}
