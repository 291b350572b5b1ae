/*
 * Holds one shared call to action state. refresh turns a TopicStem's string map into a StuvData
 * snapshot, and reset clears it; each then notifies the single listener. Flags such as enabled and
 * visible are written by outside callers and combine with the snapshot in shouldShowPopup. The
 * suspension date is parsed twice through ServerClock, once for the display text and once for the
 * three-day check.
 */
package com.calbeza.calltoactionmodule

import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.util.ServerClock
import com.calbeza.gen6.util.TextFormatter
import java.util.Calendar
import java.util.concurrent.TimeUnit

class CallToActionManager private constructor() {

    var listener: CallToActionListener? = null
    /**
     * Written only by refresh and reset, and null until the first refresh.
     */
    var stuvData: CallToActionManager.StuvData? = null
        private set
    var enabled = false
    var visible = false
    var allowed = true
    var popupPending = false

    /** Set by the header once it has handled the call to action request. */
    var headerLoaded = false

    /** True while the header shows a call to action. */
    var headerActive = false

    /** True while the members menu is open. */
    var membersMenuOpen = false

    fun isShowing(): Boolean = headerActive

    fun reset() {
        stuvData = null
        listener?.onChanged()
    }

    /**
     * Returns false while no snapshot exists, because a null stuvData makes the comparison with
     * false fail.
     */
    fun shouldShowPopup(): Boolean = enabled && stuvData?.blockPopup == false && visible

    fun refresh(stem: TopicStem) {
        stuvData = buildStuvData(stem)
        listener?.onChanged()
    }

    private fun buildStuvData(stem: TopicStem): StuvData {
        val data = stem.stemData
        val status = data[ComponentRegistry.status]
        // Flags count as true only for the exact string "1", so a missing key or any other value
        // gives false.
        val required = data[ComponentRegistry.required] == "1"
        val popupPath = data[ComponentRegistry.popupImage] ?: ""
        val isWithinThreshold = isWithinThreshold(data[ComponentRegistry.suspensionDate])
        val formattedSuspensionDate = formatSuspensionDate(data[ComponentRegistry.suspensionDate]) ?: ""
        val documentType = data[ComponentRegistry.documentType] ?: ""
        val period = data[ComponentRegistry.period] ?: ""
        val timeScale = data[ComponentRegistry.timeScale] ?: ""
        val refusalReason = data[ComponentRegistry.refusalReason] ?: ""
        val displayTypeRaw = data[ComponentRegistry.displayType]
        // An unknown or missing display type code yields null rather than an error.
        val displayType = displayTypeRaw?.let { CallToActionDisplayMode.entries.firstOrNull { it.value == displayTypeRaw } }
        val blockPopup = data[ComponentRegistry.blockPopup] == "1"


        return StuvData(
            status = status,
            required = required,
            popupPath = popupPath,
            isWithinThreshold = isWithinThreshold,
            formattedSuspensionDate = formattedSuspensionDate,
            documentType = documentType,
            period = period,
            timeScale = timeScale,
            refusalReason = refusalReason,
            displayType = displayType,
            blockPopup = blockPopup,
        )
    }

    private fun formatSuspensionDate(suspensionDate: String?): String? {
        if (suspensionDate == null) return null
        val date = ServerClock.parseDate(suspensionDate)
        return TextFormatter.formatDate(date.time)
    }

    /**
     * Returns null when no date is present. Otherwise the whole days until the date are truncated
     * toward zero, so 2.9 days ahead gives 2 and counts as within, while 3.5 days gives 3 and does
     * not. Dates already past give negative days and also count.
     */
    private fun isWithinThreshold(suspensionDate: String?): Boolean? {
        if (suspensionDate == null) return null
        val suspensionDate = ServerClock.parseDate(suspensionDate)
        val currentDate = Calendar.getInstance().time

        // Calculate the difference in days between the two dates
        val difference = TimeUnit.MILLISECONDS.toDays(suspensionDate.timeInMillis - currentDate.time).toInt()

        // Check if the difference is below the three-day threshold
        return difference < 3
    }

    companion object {

        /**
         * Created eagerly once. instance always returns this same object, and the private
         * constructor stops other code from creating more.
         */
        private val INSTANCE = CallToActionManager()
        val instance: CallToActionManager get() = INSTANCE
    }


    data class StuvData(
        val status: String?,
        val required: Boolean,
        val popupPath: String,
        val isWithinThreshold: Boolean?,
        val formattedSuspensionDate: String,
        val documentType: String,
        val period: String,
        val timeScale: String,
        val refusalReason: String,
        val displayType: CallToActionDisplayMode?,
        val blockPopup: Boolean,
    )

}
