/*
 * Feeds the singleton manager stems built from registry key and value pairs through refresh(),
 * then reads stuvData and shouldShowPopup(). clear() resets the shared instance and its enabled
 * and visible flags after each test, because the instance persists between tests.
 */
package com.calbeza.calltoactionmodule

import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** The account-verification ("stuv") state that the header and the members menu read. */
class CallToActionManagerTest {

    private val manager = CallToActionManager.instance

    private fun stem(vararg fields: Pair<ComponentRegistry, String>) =
        TopicStem().apply { fields.forEach { (key, value) -> stemData.putString(key, value) } }

    /**
     * Formats now plus daysAhead days and one extra hour as yyyyMMddHHmmss in London time. For 2
     * this is 49 hours ahead, so the date falls past the whole-day mark rather than on it.
     */
    private fun serverDate(daysAhead: Int): String =
        SimpleDateFormat("yyyyMMddHHmmss", Locale.UK).apply { timeZone = TimeZone.getTimeZone("Europe/London") }
            .format(Calendar.getInstance().apply { add(Calendar.HOUR, daysAhead * 24 + 1) }.time)

    @After
    fun clear() {
        manager.reset()
        manager.enabled = false
        manager.visible = false
    }

    @Test
    fun verificationStateIsReadFromThePageData() {
        manager.refresh(stem(
            ComponentRegistry.status to "3",
            ComponentRegistry.displayType to "2",
            ComponentRegistry.required to "1",
            ComponentRegistry.blockPopup to "0",
        ))

        val data = manager.stuvData!!
        assertEquals("3", data.status)
        // Display type "2" maps to CARD.
        assertEquals(CallToActionDisplayMode.CARD, data.displayType)
        assertTrue(data.required)
        // With no suspension date in the stem the threshold flag stays null, not false.
        assertNull(data.isWithinThreshold)
        manager.enabled = true
        manager.visible = true
        // The popup needs the parsed state and both the enabled and visible flags; blockPopup "0"
        // leaves it allowed.
        assertTrue(manager.shouldShowPopup())
    }

    @Test
    fun suspensionCountsAsNearOnlyWithinThreeDays() {
        // Two days ahead counts as near and five does not, so the threshold lies between them.
        manager.refresh(stem(ComponentRegistry.suspensionDate to serverDate(2)))
        assertTrue(manager.stuvData!!.isWithinThreshold!!)

        manager.refresh(stem(ComponentRegistry.suspensionDate to serverDate(5)))
        assertFalse(manager.stuvData!!.isWithinThreshold!!)
    }

    @Test
    fun noPopupBeforeAnyVerificationStateArrives() {
        manager.reset()
        manager.enabled = true
        manager.visible = true
        // A display type the server does not define is no mode at all.
        assertFalse(manager.shouldShowPopup())
        // The unknown display type "7" parses to null, and with blockPopup "1" as well there is
        // still no popup.
        manager.refresh(stem(ComponentRegistry.displayType to "7", ComponentRegistry.blockPopup to "1"))
        assertNull(manager.stuvData!!.displayType)
        assertFalse(manager.shouldShowPopup())
    }
}
