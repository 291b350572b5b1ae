/*
 * Shows a sets-based score panel: once the base item has built its layout, it adds a totals column
 * and a strip of per-set score columns to the inherited scoresWrapper, and both observe the item's
 * stem. Each inner view registers as the stem's delegate when its stem is assigned, marks itself
 * dirty and requests layout. Relevant attribute updates repeat that, so label text is rebuilt
 * later in onLayoutChildren rather than inside the callback. Set scores are read as
 * comma-separated "home-away" strings, with home on the upper label and away on the lower one in
 * every column.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.horizontalFill

import com.calbeza.gen6.ui.verticalStack

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.TextStyle

class SetScoresView(context: Context) : LateralSwitcherItem2(context) {

    /**
     * Column of two bold labels holding how many finished sets each side has won, recomputed from
     * the previous-set-scores attribute.
     */
    class SetTotalsView(context: Context) : LayoutView(context), StemObserver {

        private val firstCountLabel : AutosizeTextView = AutosizeTextView(context)
        private val secondCountLabel : AutosizeTextView = AutosizeTextView(context)
        /**
         * Dirty flag cleared by onLayoutChildren, so several updates before one layout pass lead
         * to a single recount.
         */
        private var needsUpdate: Boolean = false
        private var currentStem: TopicStem? = null
        override var stem: TopicStem?
            get() = currentStem
            set(value) {
                // The old stem is unhooked before the swap so it stops notifying this view;
                // assigning the same stem again removes and then re-adds the delegate.
                currentStem?.removeDelegate(this)
                currentStem = value
                value?.addDelegate(this)
                needsUpdate = true
                markLayoutPending()
            }
        override fun onStemRemoved(parent: TopicStem) {
            super<StemObserver>.onStemRemoved(parent)
        }

        override fun recursiveDetachStem() {
            super<StemObserver>.recursiveDetachStem()
        }

        override fun detachStem() {
            super<StemObserver>.detachStem()
        }
        

        /**
         * "6-4" gives ["6", "4"], while "6" or "" gives a single empty string; three or more
         * parts, as in "6-4-2", come back unchanged.
         */
        fun splitScore(shortScore: String) : List<String> {
            val partitionedScores = shortScore.split("-")

            if (partitionedScores.size <= 1) {
                return listOf("")
            }

            return partitionedScores
        }
        
        
        override fun onStemInserted(parent: TopicStem, child: TopicStem) {
            super<StemObserver>.onStemInserted(parent, child)
        }

        /**
         * Fixed width of 20 with two 18-high labels stacked, the first side's count above the
         * second's.
         */
        override fun onFirstAttach() {
            width = 20f
            layout = verticalStack(1f, 0f, 4f, 0f)

            firstCountLabel.height = 18f
            firstCountLabel.percentWidth = ScreenMetrics.fullWidthPercent()
            firstCountLabel.textFormat = boldFormat

            secondCountLabel.height = 18f
            secondCountLabel.percentWidth = ScreenMetrics.fullWidthPercent()
            secondCountLabel.textFormat = boldFormat

            addChild(firstCountLabel)
            addChild(secondCountLabel)
        }

        override fun onLayoutChildren() {
            if (needsUpdate) {
                needsUpdate = false

                var firstSetCount = 0
                var secondSetCount = 0

                // With no stem or no previous-set attribute, the loop is skipped and both labels
                // show "0".
                val previousSetsStr = stem?.stemData?.getString(ComponentRegistry.previousSetScores)

                if (previousSetsStr != null) {
                    // Counts the finished sets won by each side
                    for (set in previousSetsStr.split(",")) {
                        val score = set.split("-")

                        // Entries such as an empty string from a trailing comma, "6", or "6-4-1"
                        // are ignored, as are parts that are not integers.
                        if (score.size != 2)
                            continue

                        val home = score[0].toIntOrNull() ?: continue
                        val away = score[1].toIntOrNull() ?: continue

                        // Any result where home is not greater, a tie included, counts for the
                        // second side; "7-5,3-6,6-6" gives 1 and 2.
                        if (home > away) {
                            firstSetCount++
                        } else {
                            secondSetCount++
                        }
                    }
                }

                firstCountLabel.text = firstSetCount.toString()
                secondCountLabel.text = secondSetCount.toString()
            }
        }

        /**
         * A change to the current set score also triggers a recount, even though only previous
         * sets are counted.
         */
        override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
            if (updateData.getString(ComponentRegistry.currentSetScore) != null || updateData.getString(ComponentRegistry.previousSetScores) != null ) {
                needsUpdate = true
                markLayoutPending()
            }
        }

        override fun onStemDetached() {

        }
    }

    /**
     * Horizontal strip with one two-label column per set: each finished set from the previous-set
     * attribute, then the set in progress.
     */
    class SetScoreList(context: Context) : LayoutView(context), StemObserver {
        private val homeScoreLabels : MutableList<AutosizeTextView> = ArrayList()
        private val awayScoreLabels : MutableList<AutosizeTextView> = ArrayList()
        private val rowContainers : MutableList<ComponentView> = ArrayList()
        
        /**
         * Number of sets last passed to setNumOfSets, used to detect when the column count
         * changes.
         */
        private var setCount : Int = 0
        internal var scoreAttribute : ComponentRegistry = ComponentRegistry.currentSetScore
        private var previousSetsAttribute : ComponentRegistry = ComponentRegistry.previousSetScores
        private var currentStem: TopicStem? = null
        private var gameScore : String = ""
        private var needsUpdate = false
        
        override var stem: TopicStem?
            get() = currentStem
            set(value) {
                currentStem?.removeDelegate(this)
                currentStem = value
                value?.addDelegate(this)
                needsUpdate = true
                markLayoutPending()
            }
        override fun onStemRemoved(parent: TopicStem) {
            super<StemObserver>.onStemRemoved(parent)
        }

        override fun recursiveDetachStem() {
            super<StemObserver>.recursiveDetachStem()
        }

        /**
         * Setting stem to null through the setter also marks the view dirty, but the next layout
         * pass finds no stem and changes nothing.
         */
        override fun detachStem() {
            val topicStem = stem
            topicStem?.removeDelegate(this)
            stem = null
        }

        /**
         * Builds the first columns directly, without the change-tracking path, and only when both
         * the previous-set and current-score attributes are present.
         */
        override fun onFirstAttach() {
            layout = horizontalFill(0f, 0f, 0f, 0f, setsWidth = true)

            stem?.let {
                val setsStr = it.stemData.getString(previousSetsAttribute)
                if (setsStr != null) {
                    val state = it.stemData.getString(scoreAttribute)
                    if (state != null) {
                        applySetScores(setsStr, state, false)
                    }
                }

                gameScore = it.stemData.getString(ComponentRegistry.gameScore) ?: ""
            }
        }

        override fun onLayoutChildren() {
            if (needsUpdate) {
                needsUpdate = false

                stem?.let {
                    // Either attribute missing ends the pass with the flag already cleared, so
                    // labels keep their old text until the next qualifying update.
                    val setsStr = it.stemData.getString(previousSetsAttribute) ?: return
                    val state = it.stemData.getString(scoreAttribute) ?: return

                    applySetScores(setsStr, state, true)
                }
            }
        }

        override fun onStemInserted(parent: TopicStem, child: TopicStem) {
            super<StemObserver>.onStemInserted(parent, child)
        }

        /**
         * Only updates that carry the current-score attribute are acted on; a block carrying just
         * previous sets does not redraw the strip.
         */
        override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
            if (updateData.getString(scoreAttribute) != null) {
                needsUpdate = true
                markLayoutPending()
            }
        }

        /**
         * With previous "6-4,3-6" and current "2-1", allSets becomes ["6-4", "3-6", "2-1"] and
         * three columns are needed.
         */
        private fun applySetScores(previousSetsStr: String, currentSetScore: String, registerChanges: Boolean) {
            val allSets = ArrayList<String>()
            for (setScore in previousSetsStr.split(",")) {
                if (setScore.isNotEmpty()) {
                    allSets.add(setScore)
                }
            }

            // The current set always fills the last column, even when its score string is empty.
            allSets.add(currentSetScore)

            // When the count changes, rows are appended until there is one per set. Texts are
            // rewritten while both label lists hold at least one label per set, and labels past
            // the last set are cleared.
            if (registerChanges) {
                if (setCount != allSets.size) {
                    setNumOfSets(allSets.size)
                    // Rows are appended from the index of the first missing column, so existing
                    // columns and their labels are kept.
                    while (homeScoreLabels.size < allSets.size) {
                        addSetRow(allSets[homeScoreLabels.size].split("-"))
                    }
                }

                if (allSets.size <= homeScoreLabels.size && homeScoreLabels.size == awayScoreLabels.size) {
                    for (i in 0 until homeScoreLabels.size) {
                        val partitionedScore = allSets.getOrNull(i)?.split("-") ?: listOf("", "")
                        // An entry that does not split into exactly two parts, such as an empty
                        // current score, leaves that column's labels as they were.
                        if (partitionedScore.size != 2) continue

                        homeScoreLabels[i].text = partitionedScore[0]
                        awayScoreLabels[i].text = partitionedScore[1]
                    }
                }
            } else {
                // Appends a column for every set without removing any that already exist; a
                // one-part entry gets "0" on both labels.
                setNumOfSets(allSets.size)

                for (set in allSets) {
                    val data = set.split("-")
                    if (data.size > 2) continue

                    addSetRow(data)
                }
            }
        }

        /**
         * Adds a 20-wide column with home above away and records both labels by index so
         * applySetScores can rewrite them later.
         */
        private fun addSetRow(data: List<String>) {
            val container = LayoutView(context)
            container.width = 20f
            container.layout = verticalStack(1f)

            addChild(container)
            rowContainers.add(container)

            val homeSetLabel = AutosizeTextView(context)
            homeSetLabel.height = 18f
            homeSetLabel.percentWidth = ScreenMetrics.fullWidthPercent()
            // A single-part entry such as "" shows "0"; otherwise the first two parts are used.
            homeSetLabel.text = if (data.size == 1) "0" else data[0]
            homeSetLabel.textFormat = regularFormat

            container.addChild(homeSetLabel)
            homeScoreLabels.add(homeSetLabel)

            val awaySetLabel = AutosizeTextView(context)
            awaySetLabel.height = 18f
            awaySetLabel.percentWidth = ScreenMetrics.fullWidthPercent()
            awaySetLabel.text = if (data.size == 1) "0" else data[1]
            awaySetLabel.textFormat = regularFormat

            container.addChild(awaySetLabel)
            awayScoreLabels.add(awaySetLabel)
        
            // Invalidates this view after each added column so the new row is laid out.
            onInvalidated()
        }

        /**
         * Notifies the parent only when the count actually changes, and only if the parent is a
         * LayoutView.
         */
        private fun setNumOfSets(setCount: Int) {
            if (this.setCount != setCount) {
                this.setCount = setCount
                (superview as? LayoutView)?.requestChildUpdate()
            }
        }
        
        override fun onStemDetached() {
        
        }
    }

    /**
     * The base item's own first-attach work runs before the score views are attached.
     */
    override fun onFirstAttach() {
        super.onFirstAttach()
        updateScoresLayout()
    }

    private val totalsView : SetTotalsView = SetTotalsView(context)
    private val setsView : SetScoreList = SetScoreList(context)

    /**
     * The stem is assigned before each view is added, and the totals column is added before the
     * set strip.
     */
    override fun updateScoresLayout() {
        super.updateScoresLayout()
        
        totalsView.stem = stem
        scoresWrapper.addChild(totalsView)
        
        setsView.stem = stem
        scoresWrapper.addChild(setsView)
    }
    
    companion object {
        /**
         * Regular style is used for per-set numbers, bold for the set totals.
         */
        val regularFormat = TextStyle(FontCache.Default(14f), ThemePresets.PresetPaleSteel0, Gravity.center)
        val boldFormat = TextStyle(FontCache.DefaultBold(14f), ThemePresets.PresetWhite60Alt, Gravity.center)
    }
}
