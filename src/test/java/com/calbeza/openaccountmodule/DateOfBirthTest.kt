/*
 * Builds a registration form with one date-of-birth field of day, month and year parts, in a host
 * from openAccountHost, and waits for its three inputs. Each test types a date and submits. It
 * then reads either the field's error, whose primary part flags each part as valid or not, or the
 * register request at the server. 30 February 1990 fails on the day alone and nothing is sent. 28
 * February 1990 passes and goes out as year-month-day.
 */
package com.calbeza.openaccountmodule

import android.widget.FrameLayout
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import testsupport.idleMainUntil
import testsupport.startStandInServer

/** Date of birth: the three-part date field of a registration step and the check that the date exists. */
@RunWith(RobolectricTestRunner::class)
class DateOfBirthTest {

    private lateinit var server: StubServer
    private lateinit var form: OpenAccountForm

    @Before
    fun start() {
        server = startStandInServer()
        val (root, screen) = openAccountHost()
        form = OpenAccountForm(root.context)
        form.formHandler = screen
        // A date-of-birth field (style opf) checked by the date-format validator (opc), its parts in screen order
        form.stem = TopicStem().also { it.childList.add(TopicStem().also { dob ->
            dob.stemData = AttributeBlock().apply {
                putString(ComponentRegistry.style, "opf")
                putString(ComponentRegistry.fieldIdKey, "dob")
                putString(ComponentRegistry.VALIDATORS, "opc")
            }
            listOf("D", "M", "Y").forEach { part -> dob.childList.add(TopicStem().also { p -> p.stemData = AttributeBlock().apply {
                putString(ComponentRegistry.fieldType(), part)
                // Only the year part carries the four-digit flag.
                if (part == "Y") putString(ComponentRegistry.fourDigitFlag, "Y")
            } }) }
        }) }
        root.addView(form)
        // One input per part, which enter() fills in the same order.
        idleMainUntil { inputs(form).size == 3 }
    }

    @After
    fun stop() = server.stop()

    /**
     * single() fails unless exactly one DateOfBirthInput is a direct child of the form.
     */
    private fun dob() = (0 until form.childCount).map { form.getChildAt(it) }.filterIsInstance<DateOfBirthInput>().single()

    /**
     * zip pairs the inputs with day, month and year in order and drops any extra inputs.
     */
    private fun enter(day: String, month: String, year: String) = inputs(form).zip(listOf(day, month, year)).forEach { (input, value) -> input.setText(value) }

    @Test
    fun aDayTheMonthDoesNotHaveIsMarkedAndTheStepIsNotSent() {
        // 1990 is not a leap year, so February has 28 days and day 30 is out of range.
        enter("30", "02", "1990")

        form.submit()
        idleMainUntil { dob().error != null }

        // The cast expects the error's primary part to be a HeaderLifecycle. Only the day flag may
        // be false.
        val error = dob().error?.primary as HeaderLifecycle
        assertTrue(!error.birthDayValid && error.birthMonthValid && error.birthYearValid)
        // An empty register log shows the submit stopped at validation.
        assertTrue(server.received("/openaccountapi/register").isEmpty())
    }

    @Test
    fun anExistingDateIsSentYearMonthDay() {
        // 28 is the last day of February 1990.
        enter("28", "02", "1990")

        form.submit()
        idleMainUntil { server.received("/openaccountapi/register").isNotEmpty() }

        assertNull(dob().error)
        // Typed as 28, 02, 1990, the date goes out as dob=1990-02-28.
        assertTrue(server.received("/openaccountapi/register")[0].contains("dob=1990-02-28"))
    }
}
