/*
 * Shows one to three flag labels built from a comma-separated participant string in the stem's
 * data, where each entry is "name" or "name:flag". onFirstAttach decides from the entry count how
 * many labels to add. Setting a stem raises labelChanged and requests layout, and the next
 * onLayoutChildren then fills the titles and flag codes. showLabels and hideLabels switch all
 * three labels between formats together, and onChildrenUpdate gives each label the view's full
 * width.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.verticalStack

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver

/** Shows up to three participant labels read from the stem's comma separated participant list. */
class ParticipantLabels(context: Context): LayoutView(context), StemObserver
{
    // Starts true, so the first layout fills the labels. It is raised again by each non-null stem
    // assignment.
    var labelChanged: Boolean = true

    val firstLabel = FlagItemView(context)

    val secondLabel = FlagItemView(context)

    val thirdLabel = FlagItemView(context)

    override var stem: TopicStem? = null
        set(value)
        {
            // Assigning null only unregisters the delegate. Labels keep their text and no layout
            // is requested.
            field?.removeDelegate(this)
            field = value
            value?.let {
                it.addDelegate(this)
                labelChanged = true; markLayoutPending()
            }
        }

    override fun detachStem()
    {
        stem?.let {
            stem?.removeDelegate(this)
            stem = null
        }
    }

    /** Parses a "name:flag" entry; the flag part is optional. */
    fun parseParticipant(player: String): GolfParticipant
    {
        // Example: "Smith:gb" gives name "Smith" and flag "gb". "Smith:" and "Smith" both give
        // flag null, because an empty flag part falls through to the final return.
        val valueArray = player.split(":")
        when
        {
            valueArray.isEmpty() -> return GolfParticipant(name = player.trim(), flagFileName = null)

            valueArray.size > 1 && valueArray[1].isNotEmpty() -> return GolfParticipant(valueArray[0].trim(), valueArray[1].trim())
        }
        return GolfParticipant(valueArray[0].trim(), null)
    }

    override fun onFirstAttach() {
        height = height
        // Without a stem no labels are added. Attaching the view first and setting the stem later
        // therefore leaves it empty.
        val currentStem = stem ?: return
        userInteractionEnabled = false
        layout = verticalStack(1f, 10f, 0f, 10f)
        val participantsStr = currentStem.stemData.getString(ComponentRegistry.participantNamesKey)
        if (participantsStr != null)
        {
            if (participantsStr.contains(",") == true)
            {
                val playersList = participantsStr.split(",")
                // Two comma-separated entries add two labels and exactly three add a third. Four
                // entries also add only two labels, which onLayoutChildren fills with paired
                // names.
                if (playersList.size > 1)
                {
                    addChild(firstLabel)
                    firstLabel.height = 18f
                    firstLabel.percentWidth = ScreenMetrics.defaultPercentWidth()
                    addChild(secondLabel)
                    secondLabel.height = 18f
                    secondLabel.percentWidth = ScreenMetrics.defaultPercentWidth()
                    if (playersList.size == 3)
                    {
                        addChild(thirdLabel)
                        thirdLabel.height = 18f
                        thirdLabel.percentWidth = ScreenMetrics.defaultPercentWidth()
                    }
                }
            }
            else
            {
                addChild(firstLabel)
                firstLabel.height = 18f
                firstLabel.percentWidth = ScreenMetrics.defaultPercentWidth()
            }
        }
        // All three labels start in the selected format, including any that were not added.
        hideLabels()
    }

    override fun onStemDetached() {}

    fun showLabels()
    {
        firstLabel.applyNormalFormat()
        secondLabel.applyNormalFormat()
        thirdLabel.applyNormalFormat()
    }

    fun hideLabels()
    {
        firstLabel.applySelectedFormat()
        secondLabel.applySelectedFormat()
        thirdLabel.applySelectedFormat()
    }

    /** Fills the labels from the participant list after the stem has changed. */
    override fun onLayoutChildren() {
        if (labelChanged)
        {
            // The flag is cleared before the stem is read, so a missing stem or missing key does
            // not trigger another attempt until the stem changes.
            labelChanged = false
            val participantsStr = stem?.stemData?.getString(ComponentRegistry.participantNamesKey) ?: return
            if (participantsStr.contains(","))
            {
                val playersList = participantsStr.split(",").map(::parseParticipant)
                when (playersList.size)
                {
                    1 ->
                    {
                        firstLabel.title = playersList[0].name
                        firstLabel.flagCode = playersList[0].flagFileName
                    }
                    2 ->
                    {
                        firstLabel.title = playersList[0].name
                        firstLabel.flagCode = playersList[0].flagFileName
                        secondLabel.title = playersList[1].name
                        secondLabel.flagCode = playersList[1].flagFileName
                    }
                    3 ->
                    {
                        firstLabel.title = playersList[0].name
                        firstLabel.flagCode = playersList[0].flagFileName
                        secondLabel.title = playersList[1].name
                        secondLabel.flagCode = playersList[1].flagFileName
                        thirdLabel.title = playersList[2].name
                        thirdLabel.flagCode = playersList[2].flagFileName
                    }
                    // Four entries become two doubles labels, e.g. "A,B,C,D" gives "A / B" and "C
                    // / D". Flag codes are left as they were.
                    4 ->
                    {
                        firstLabel.title = playersList[0].name + " / " + playersList[1].name
                        secondLabel.title = playersList[2].name + " / " + playersList[3].name
                    }
                }
            }
            else
            {
                // Without a comma the whole string is one entry, e.g. "Lee:us" gives title "Lee"
                // and flag "us".
                val playerName = parseParticipant(participantsStr)
                firstLabel.title = playerName.name
                firstLabel.flagCode = playerName.flagFileName
            }
        }
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        firstLabel.width = width
        secondLabel.width = width
        thirdLabel.width = width
    }

    data class GolfParticipant(var name: String, var flagFileName: String?)
}
