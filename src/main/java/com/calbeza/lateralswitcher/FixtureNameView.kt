/*
 * Shows a fixture name in two stacked autosizing text rows, driven by the TopicStem it observes.
 * Setting stem, or an update carrying a fixture name or category id, raises pendingUpdate and
 * requests layout; the next onLayoutChildren reads the stem once and then clears the flag. Text
 * changes only when the category id is exactly "14". A name containing "/" fills the first row at
 * height 36 and collapses the second; any other name is split on commas across both rows at height
 * 18.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.verticalStack

import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver

internal class FixtureNameView(context: Context) : LayoutView(context), StemObserver {

    /**
     * The old stem drops this delegate before the new one registers, so only one stem notifies
     * this view; assigning null just unregisters and requests no refresh.
     */
    override var stem: TopicStem? = null
        set(value) {
            field?.removeDelegate(this)
            field = value
            value?.let {
                it.addDelegate(this)
                pendingUpdate = true
                markLayoutPending()
            }
        }

    private val firstText = AutosizeTextView(context)
    private val secondText = AutosizeTextView(context)
    /**
     * Starts true so the first layout pass fills the rows even if no update has arrived yet.
     */
    private var pendingUpdate = true

    override fun onStemDetached() {}


    /**
     * Clearing goes through the stem setter, which calls removeDelegate on the current stem again
     * before storing null.
     */
    override fun detachStem() {
        stem?.let { currentStem ->
            currentStem.removeDelegate(this)
            stem = null
        }
    }

    override fun onLayoutChildren() {

        if (pendingUpdate) {
            // Cleared before reading, so later layout passes leave the text untouched until
            // another update or stem change raises it.
            pendingUpdate = false

            stem?.let { currentStem ->

                currentStem.stemData.getString(ComponentRegistry.categoryId).let {

                    // For any other category id, or a missing one, the rows keep whatever text
                    // they last had.
                    if (it == "14") {

                        currentStem.stemData.getString(ComponentRegistry.fixtureName)
                            .let { fixtureString ->

                                val fixtureArray =
                                    splitFixtureName(fixtureString ?: "")

                                // For example "A/B" puts "A/B" in the first row at height 36, and
                                // the second row shrinks to height 0 without its text being
                                // changed.
                                if (fixtureString?.contains("/") == true) {

                                    firstText.text = fixtureString
                                    firstText.setHeight(36f)
                                    secondText.setHeight(0f)


                                } else if (fixtureArray.isNotEmpty()) {

                                    // For example "Home,Away" gives "Home" over "Away"; "Solo"
                                    // gives "Solo" and clears the second row; a null name is split
                                    // as "" and leaves the first row empty.
                                    firstText.text = fixtureArray[0]

                                    if (fixtureArray.size > 1) {
                                        secondText.text = fixtureArray[1]
                                    } else {
                                        secondText.text = ""
                                    }

                                    // Both heights are set back to 18 here because an earlier "/"
                                    // name may have left the rows at 36 and 0.
                                    firstText.setHeight(18f)
                                    secondText.setHeight(18f)

                                }

                            }

                    }
                }

            }

        }
    }


    override fun onFirstAttach() {

        this.setPercentWidth(0.3f)
        this.layout = verticalStack(1f, 8f)

        firstText.setPercentWidth(ScreenMetrics.fullPercent)
        firstText.setHeight(18f)

        secondText.setPercentWidth(ScreenMetrics.fullPercent)
        secondText.setHeight(18f)

        this.addChild(firstText)
        this.addChild(secondText)

        applyFormat()
    }

    /**
     * Splits on every comma with no trimming, so "A, B" gives "A" and " B"; Kotlin's split always
     * returns at least one element, and only the first two are ever shown.
     */
    fun splitFixtureName(fixtureName: String): List<String> {
        val shortScoreArray = fixtureName.split(",")

        return shortScoreArray
    }

    /**
     * A fixture name in the update wins; the category id is checked only when no fixture name is
     * present, and updates with neither are ignored.
     */
    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {

        updateData.getString(ComponentRegistry.fixtureName)?.let {
            pendingUpdate = true
            markLayoutPending()
        } ?: kotlin.run {

            updateData.getString(ComponentRegistry.categoryId)?.let {


                pendingUpdate = true
                markLayoutPending()
            }

        }

    }


    /**
     * onFirstAttach applies this regular style; applyTextFormat swaps both rows to the bold style.
     */
    fun applyFormat() {

        firstText.textFormat = LateralSwitcherItem3.rightTextStyle
        secondText.textFormat = LateralSwitcherItem3.rightTextStyle
    }

    fun applyTextFormat() {
        firstText.textFormat = LateralSwitcherItem3.rightBoldTextStyle
        secondText.textFormat = LateralSwitcherItem3.rightBoldTextStyle
    }
}
