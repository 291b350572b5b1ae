/*
 * Builds a score row that adds a set-totals and current-points column view and a set/game count
 * strip to the base row. LateralSwitcherRow2 puts SetScoresView and a LateralSwitcher4 into
 * scoresWrapper in updateScoresLayout, and hands GameScoreView back from getAdditionalInfo. Both
 * nested views register as delegates on the stem they are given. onStemUpdated only sets isUpdate
 * and marks layout pending when the update carries a short score. The short score is parsed later,
 * in onLayoutChildren, as comma-separated sets, each a "home-away" pair.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.horizontalFill

import com.calbeza.gen6.ui.verticalStack

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.util.ModuleId

class LateralSwitcherRow2(context: Context) : LateralSwitcherItem2(context) {

    companion object {
        /**
         * normalTextStyle is used for the current-set point labels, boldTextStyle for the set
         * totals, and smallTextStyle for all four GameScoreView labels.
         */
        val normalTextStyle: TextStyle =
            TextStyle(
                FontCache.getSized(14F),
                ThemePresets.PresetPaleSteel0,
                Gravity.center
            )
        val scoreTextStyle: TextStyle =
            TextStyle(
                FontCache.Default(14f),
                ThemePresets.PresetPaleSteel0,
                Gravity.center
            )
        val boldTextStyle: TextStyle =
            TextStyle(
                FontCache.DefaultBold(14f),
                ThemePresets.PresetWhite60Alt,
                Gravity.center
            )
        val smallTextStyle: TextStyle =
            TextStyle(
                FontCache.Default(10f),
                ThemePresets.PresetSienna1,
                Gravity.center
            )
    }

    override fun onFirstAttach() {
        super.onFirstAttach()
        // The score subviews are added only after the base first-attach step has run.
        updateScoresLayout()
    }

    /**
     * These three views are created once per row and re-pointed at the row's current stem.
     */
    private var pointsView: LateralSwitcher4 = LateralSwitcher4(context)
    private var setsView: SetScoresView = SetScoresView(context)
    private var gameView: GameScoreView = GameScoreView(context)

    override fun getAdditionalInfo(): ComponentView? {
        // Assigning the stem registers gameView as a delegate and schedules its layout pass, where
        // the counts are recomputed.
        gameView.stem = stem
        return gameView
    }

    override fun updateScoresLayout() {
        super.updateScoresLayout()
        setsView.stem = stem
        scoresWrapper.addChild(setsView)
        pointsView.useShortPoints = true
        pointsView.stem = stem
        // pointsView takes setsView's width as it stands at this call.
        pointsView.setWidth(setsView.width)
        scoresWrapper.addChild(pointsView)
        // The score labels are restyled after the stem assignment.
        pointsView.scoreTop.textFormat = scoreTextStyle
        pointsView.scoreBottom.textFormat = scoreTextStyle
    }

    internal class SetScoresView(context: Context) : LayoutView(context), StemObserver {
        /**
         * Re-pointing moves the delegate registration from the old stem to the new one. Assigning
         * null only unregisters and schedules no layout.
         */
        override var stem: TopicStem? = null
            set(value) {
                if (field != null) field!!.removeDelegate(this)

                field = value

                if (field != null) {
                    field!!.addDelegate(this)

                    this.isUpdate = true
                    this.markLayoutPending()
                }
            }
        /**
         * Set by stem assignment and by onStemUpdated, then cleared in onLayoutChildren, so
         * several updates before one layout pass are parsed once.
         */
        private var isUpdate: Boolean = false

        private var updateCount: Int = 0
        /**
         * Length of the short score last used for set counting. A later, shorter string is counted
         * only when the completed flag is "1".
         */
        private var lastLength: Int = 0
        private var extraText: String = ""
        private var totalSetsA: AutosizeTextView = AutosizeTextView(context)
        private var totalSetsB: AutosizeTextView = AutosizeTextView(context)
        private var pointsTextA: AutosizeTextView = AutosizeTextView(context)
        private var pointsTextB: AutosizeTextView = AutosizeTextView(context)
        /**
         * These flags become true once the matching column exists. After that, updates rewrite the
         * label text instead of adding another column.
         */
        private var hasTotalsColumn: Boolean = false
        private var hasPointsColumn: Boolean = false
        private var setRows: MutableList<ComponentView> = ArrayList()
        private var columnWidth: Float = 20f

        /**
         * Counts the sets won by each side. With "6-4,3-6,2-1" and a flag other than "1",
         * itemCount is 2, so the result is home 1, away 1 and the in-progress 2-1 set is skipped.
         * With flag "1", all three sets count, giving home 2, away 1. Sets without "-" or with
         * non-numeric sides are skipped.
         */
        private fun updateSetCounts(shortScore: String, isUpdate: Boolean) {
            val sets: List<String> = shortScore.split(",", ignoreCase = false)
            val color = stem
                ?.stemData
                ?.getString(ComponentRegistry.completedFlagKey)

            // The last set is only counted when the flag is "1".
            val itemCount: Int = (if (color == "1")
                sets.size
            else
                sets.size - 1)

            var homeScore: Int = 0
            var awayScore: Int = 0
            for (i in 0..<itemCount) {
                val points: List<String> = sets[i].split("-")
                if (points.size > 1) {
                    val pointsA = points[0].toIntOrNull()
                    if (pointsA == null) continue
                    val pointsB = points[1].toIntOrNull()
                    if (pointsB == null) continue
                    // A tied set such as "5-5" goes to away, because home needs a strictly greater
                    // score.
                    if (pointsA > pointsB)
                        homeScore++
                    else
                        awayScore++
                }
            }
            // On update only the existing total labels change. Otherwise a new bold column is
            // created.
            if (isUpdate && hasTotalsColumn) {
                totalSetsA.text = "${homeScore}"
                totalSetsB.text = "${awayScore}"
            } else {
                updateCount++
                addSetColumn(
                    arrayOf("${homeScore}", "${awayScore}"), true
                )
            }
        }

        /**
         * Shows the last comma-separated set as current points. For example, "6-4,2-1" gives "2"
         * over "1". If that set does not split into exactly two parts, no column is created, and
         * an existing column keeps its old text.
         */
        private fun updatePoints(shortPoints: String, isUpdate: Boolean) {
            val currentSet: String = shortPoints.split(",", ignoreCase = false).last()

            val points: Array<String?> = arrayOf<String?>("0", "0")
            val temp: List<String> =
                currentSet.split("-", ignoreCase = false)
            if (isUpdate && hasPointsColumn) {
                if (temp.size == 2) {
                    pointsTextA.text = (temp[0])
                    pointsTextB.text = (temp[1])
                }
                // On update, every column's width is reset to columnWidth and the parent
                // LayoutView is asked to lay its children out again.
                for (row in setRows) {
                    row.width = columnWidth
                }
                (superview as? LayoutView)?.requestChildUpdate()
            } else if (temp.size == 2) {
                points[0] = temp[0]
                points[1] = temp[1]
                updateCount++
                addSetColumn(points, false)
                // A column first created during an update also requests a parent relayout. When
                // called from first attach, no relayout is requested.
                if (isUpdate) (superview as? LayoutView)?.requestChildUpdate()
            }
        }

        /**
         * Adds a vertical column of two 18-high labels, with home on top. onFirstAttach counts
         * sets before points, so the totals column comes first. The column is kept in setRows, and
         * its labels become the tracked totals or points labels.
         */
        private fun addSetColumn(data: Array<String?>, totalSets: Boolean) {
            val col = LayoutView(context)
            col.width = columnWidth
            col.layout = verticalStack(1f)
            addChild(col)
            setRows.add(col)

            val pointsA = AutosizeTextView(context)
            pointsA.height = (18F)
            pointsA.width = (columnWidth)
            pointsA.text = (data[0])
            col.addChild(pointsA)

            val pointsB = AutosizeTextView(context)
            pointsB.height = (18F)
            pointsB.width = (columnWidth)
            pointsB.text = (data[1])
            col.addChild(pointsB)
            if (totalSets) {
                hasTotalsColumn = true
                totalSetsA = pointsA
                totalSetsB = pointsB
                totalSetsA.textFormat = (boldTextStyle)
                totalSetsB.textFormat = (boldTextStyle)
            } else {
                hasPointsColumn = true
                pointsTextA = pointsA
                pointsTextB = pointsB
                pointsTextA.textFormat = (normalTextStyle)
                pointsTextB.textFormat = (normalTextStyle)
            }
        }

        /**
         * Clearing goes through the stem setter, which leaves the view with no stem to observe.
         */
        override fun detachStem() {
            if (stem != null) {
                stem!!.removeDelegate(this)
                stem = null
            }
        }

        /**
         * Example: with lastLength 11 from "6-4,3-6,2-1", the string "6-4,3-6,10-8" (length 12) is
         * recounted, but "6-4,3-6" (length 7) is recounted only if the completed flag is "1".
         * Strings shorter than 2 characters skip set counting but still update points.
         */
        override fun onLayoutChildren() {
            if (isUpdate) {
                isUpdate = false
                val shortScore = stem?.stemData
                    ?.getString(ComponentRegistry.shortScoreKey)

                if (shortScore != null) {
                    if (shortScore.length >= 2) {
                        if (lastLength > shortScore.length) {
                            if (stem?.stemData?.getString(ComponentRegistry.completedFlagKey) == "1") {
                                updateSetCounts(shortScore, true)
                                lastLength = shortScore.length
                            }
                        } else {
                            updateSetCounts(shortScore, true)
                            lastLength = shortScore.length
                        }
                    }

                    updatePoints(shortScore, true)
                }
            }
        }

        /**
         * The new short score is not taken from updateData. It is re-read from the stem's data in
         * the next layout pass.
         */
        override fun onStemUpdated(
            stem: TopicStem,
            updateData: AttributeBlock,
        ) {
            val shortScore = updateData.getString(ComponentRegistry.shortScoreKey)
            if (shortScore != null) {
                isUpdate = true
                markLayoutPending()
            }
        }

        /**
         * Columns are built from the stem's data at first attach. Without a short score, no
         * columns are added, and the placeholder point labels are still styled.
         */
        override fun onFirstAttach() {
            layout = horizontalFill()
            val shortScore = stem?.stemData
                ?.getString(ComponentRegistry.shortScoreKey)
            if (shortScore != null) {
                if (shortScore.length >= 2) {
                    lastLength = shortScore.length
                    updateSetCounts(shortScore, false)
                }
                updatePoints(shortScore, false)
            }
            val letters = stem
                ?.stemData
                ?.getString(ComponentRegistry.extraTextKey)
            if (letters != null)
                extraText = letters
            pointsTextA.textFormat = (normalTextStyle)
            pointsTextB.textFormat = (normalTextStyle)
        }

        /**
         * Width grows 0.065 per child column, so both columns give 0.13. Assignments are ignored.
         */
        override var percentWidth: Float
            get() = childCount * 0.065f
            set(value) {}

        override fun onStemDetached() {
        }
    }

    /**
     * Shows one strip of four labels: the "set" text, the number of sets, the "game" text and the
     * game total.
     */
    internal class GameScoreView(context: Context) : LayoutView(context), StemObserver {
        override var stem: TopicStem? = null
            set(value) {
                if (field != null) field!!.removeDelegate(this)

                field = value

                if (field != null) {
                    field!!.addDelegate(this)
                    this.isUpdate = true
                    this.markLayoutPending()
                }
            }

        private var setLabel: AttributedTextField = AttributedTextField(context)
        private var gameLabel: AttributedTextField = AttributedTextField(context)
        private var isUpdate: Boolean = false
        private var setCountText: AutosizeTextView = AutosizeTextView(context)
        private var gameCountText: AutosizeTextView = AutosizeTextView(context)
        /**
         * Starts at 1 and is reset to 1 before each recount, so the total is the first set's games
         * plus one. For example, "6-4,3-6" gives 1+6+4 = 11 and setCount 2.
         */
        private var gameTotal: Int = 1
        private var setCount: Int = 0
        var rowHeight: Float = 11F
        var columnWidth: Float = 50F

        /**
         * Returns with the labels unchanged when the score format is "2". Non-numeric game values
         * are skipped, and an empty string still counts as one set.
         */
        private fun updateGameTotals(setScore: String) {
            if (stem
                    ?.stemData
                    ?.getString(ComponentRegistry.scoreFormatKey) == "2") return

            val setsSplit: List<String> = setScore.split(",")
            val firstSetScore: List<String> = setsSplit.firstOrNull()?.split("-") ?: emptyList()
            for (game in firstSetScore)
                gameTotal += game.toIntOrNull() ?: continue

            setCount = setsSplit.size
            setCountText.text = " $setCount "
            gameCountText.text = " $gameTotal "
        }

        /**
         * The reset is needed because updateGameTotals adds onto gameTotal rather than replacing
         * it.
         */
        override fun onLayoutChildren() {
            if (isUpdate) {
                isUpdate = false
                if (stem?.stemData?.getString(ComponentRegistry.shortScoreKey) != null) {
                    gameTotal = 1
                    setCount = 0
                    updateGameTotals(stem?.stemData?.getString(ComponentRegistry.shortScoreKey) ?: "")
                }
            }
        }

        override fun onStemUpdated(
            stem: TopicStem,
            updateData: AttributeBlock,
        ) {
            val shortScore = updateData.getString(ComponentRegistry.shortScoreKey)
            if (shortScore != null) {
                isUpdate = true
                markLayoutPending()
            }
        }

        override fun onFirstAttach() {
            height = rowHeight
            layout = horizontalFill()
            setUserInteractionEnabled(false)
            // The four labels are added only when the stem already carries a short score at first
            // attach.
            if (stem?.stemData?.getString(ComponentRegistry.shortScoreKey) != null) {
                // The trailing lambda passes the received value through unchanged.
                setLabel.subscribe("set", ModuleId.LateralSwitcher) { it }
                gameLabel.subscribe("game", ModuleId.LateralSwitcher) { it }
                setLabel.textFormat = smallTextStyle
                gameLabel.textFormat = smallTextStyle
                setCountText.textFormat = smallTextStyle
                gameCountText.textFormat = smallTextStyle

                updateGameTotals(stem?.stemData?.getString(ComponentRegistry.shortScoreKey) ?: "")
                setLabel.autosizeToTextWidth = true
                setCountText.autosizeToTextWidth = true
                gameCountText.autosizeToTextWidth = true
                gameLabel.autosizeToTextWidth = true

                setLabel.height = rowHeight
                setCountText.height = rowHeight
                gameLabel.height = rowHeight
                gameCountText.height = rowHeight

                setLabel.width = columnWidth
                setCountText.width = columnWidth
                gameLabel.width = columnWidth
                gameCountText.width = columnWidth

                addChild(setLabel)
                addChild(setCountText)
                addChild(gameLabel)
                addChild(gameCountText)
            }
        }

        override fun onStemDetached() {
        }
    }
}
