/*
 * Shows a short score as two stacked right-aligned rows, fed by the TopicStem it observes.
 * Assigning stem or receiving a shortScore or score update raises pendingUpdate and requests
 * layout, and onLayoutChildren does the work once per flag. A short score containing "-" is split
 * into top and bottom values. When the stem has no short score at all, both rows show "0".
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.verticalStack

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.TextStyle

internal class ShortScoreView2(context: Context) : LayoutView(context),
    StemObserver {

    /**
     * Unregisters from the previous stem before registering with the new one; a null value only
     * unregisters and triggers no refresh.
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
     * True at construction so the first layout pass shows a value before any update arrives.
     */
    private var pendingUpdate = true

    override fun onStemDetached() {}


    override fun detachStem() {
        stem?.let { currentStem ->
            currentStem.removeDelegate(this)
            stem = null
        }
    }

    override fun onLayoutChildren() {

        if (pendingUpdate) {
            // Reset first, so repeated layout passes do not re-read the stem until the next
            // change.
            pendingUpdate = false

            stem?.let { currentStem ->

                currentStem.stemData.getString(ComponentRegistry.shortScore)?.let { shortScoreString ->

                    if (shortScoreString.contains("-")) {

                        val shortScoreArray = splitShortScore(shortScoreString)

                        // For example "2-1" shows 2 over 1; "3-" shows 3 over an empty row;
                        // "1-2-3" shows only 1 and 2.
                        if (shortScoreArray.size > 1) {
                            firstText.text = shortScoreArray[0]
                            secondText.text = shortScoreArray[1]
                        }

                    }


                } ?: kotlin.run {

                    // Runs only when the shortScore attribute is absent, not when it is present
                    // but unparsable.
                    firstText.text = "0"
                    secondText.text = "0"

                }
            }

        }


    }


    override fun onFirstAttach() {

        // Takes a quarter of the parent's width, with each row at full width and height 18.
        this.setPercentWidth(0.25f)
        this.layout = verticalStack(1f, 5f)

        firstText.setPercentWidth(ScreenMetrics.fullPercent)
        firstText.setHeight(18f)

        this.addChild(firstText)

        secondText.setPercentWidth(ScreenMetrics.fullPercent)
        secondText.setHeight(18f)

        this.addChild(secondText)

        applyRightFormat()


    }

    fun splitShortScore(shortScore: String): List<String> {
        val shortScoreArray = shortScore.split("-")

        // Input without "-" becomes a single empty string, which the size check in
        // onLayoutChildren rejects; input with "-" always yields at least two parts.
        return if (shortScoreArray.size <= 1) listOf("") else shortScoreArray
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {

        // A score update also triggers a refresh, although layout reads only shortScore.
        updateData.getString(ComponentRegistry.shortScore)?.let {
            pendingUpdate = true
            markLayoutPending()
        } ?: kotlin.run {

            updateData.getString(ComponentRegistry.score)?.let {


                pendingUpdate = true
                markLayoutPending()
            }

        }

    }

    fun applyRightFormat() {
        firstText.textFormat = rightFormat
        secondText.textFormat = rightFormat
    }

    /**
     * Bold counterpart of applyRightFormat, swapping both rows to the 14pt bold style.
     */
    fun applyBoldRightFormat() {
        firstText.textFormat = boldRightFormat
        secondText.textFormat = boldRightFormat
    }


    /**
     * Shared styles: 14pt regular and bold right-aligned, plus a 10pt left-aligned style.
     */
    companion object TextFormats {

        val boldRightFormat = TextStyle(
            font = FontCache.DefaultBold(14f),
            color = ThemePresets.PresetWhite60Alt,
            alignment = Gravity.right
        )

        val rightFormat = TextStyle(
            font = FontCache.Default(14f),
            color = ThemePresets.PresetWhite60Alt,
            alignment = Gravity.right
        )

        val smallLeftFormat = TextStyle(
            font = FontCache.Default(10f),
            color = ThemePresets.PresetSienna1,
            alignment = Gravity.left
        )


    }


}
