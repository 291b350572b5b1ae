/*
 * Runs a QuickDepositView2 form, built on the main activity, against a StubServer where the demo
 * user is already logged in. The tests reach the form's private inputs by reflection and set their
 * text directly. Robolectric's main looper is then run until a request count on the server, or a
 * state of the view, shows what the form did.
 */
package com.calbeza.quickdepositmodule

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.TextFieldView
import com.calbeza.sportsbook.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testsupport.idleMainUntil
import testsupport.startStandInServer
import testsupport.startMainActivity
import testsupport.tap
import java.time.Duration

/** The card deposit form refuses an empty amount, also after a refused deposit, and locks itself over the net deposit limit. */
@RunWith(RobolectricTestRunner::class)
class QuickDepositFormTest {

    /**
     * Set in start before each test and stopped in stop after it; the tests read it for how many
     * requests reached the deposit path.
     */
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = startStandInServer()
        // Runs only after the server is up, because logInDemo logs in against it.
        logInDemo(server)
    }

    @After
    fun stop() = server.stop()

    /**
     * Reads a private declared field of the form by name through reflection. A misspelt name
     * throws NoSuchFieldException, and a field of another type fails the cast.
     */
    private fun field(form: QuickDepositView2, name: String) =
        QuickDepositView2::class.java.getDeclaredField(name).apply { isAccessible = true }.get(form) as TextFieldView

    private fun openForm(): QuickDepositView2 {
        val activity = startMainActivity().get()
        val form = QuickDepositView2(activity)
        // The form gets a ComponentView parent before the looper is idled, so that work it posts
        // while being added runs before the test types into it.
        ComponentView(activity).addChild(form)
        shadowOf(Looper.getMainLooper()).idle()
        return form
    }

    @Test
    fun anEmptyAmountIsNotDeposited() {
        val form = openForm()
        // A lambda rather than a value, so each call counts the requests received up to that
        // moment.
        val sent = { server.received("/moswrapperapi/processquickdepositasync").size }

        // a deposit the server refuses for its security code
        field(form, "amountField").text = "10"
        field(form, "cvvField").text = "999"
        // With an amount and a code both filled in, the form reports itself cancellable. The
        // request goes out without any tap, and idleMainUntil waits for exactly the first one.
        assertTrue(form.isCancellable())
        idleMainUntil { sent() == 1 }

        // the amount cleared: nothing goes to the server
        field(form, "amountField").text = ""
        assertFalse(form.isCancellable())
        // Draining the looper gives a second request the chance to go out; the count staying at 1
        // shows that clearing the amount sent nothing.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, sent())
    }

    @Test
    fun aDepositOverTheNetLimitLocksBothInputs() {
        val form = openForm()

        field(form, "amountField").text = "600"
        field(form, "cvvField").text = "123"
        assertTrue(form.isCancellable())
        // 600 is over the demo user's net deposit limit, so the test waits until the refusal has
        // turned off input on the amount field.
        idleMainUntil { !field(form, "amountField").allowInput }

        assertFalse(field(form, "cvvField").allowInput)
    }

    @Test
    fun typedFiguresKeepTheirFormatWhenDrawnAndAClearedFieldGoesBack() {
        val form = openForm()
        // The field name is passed as the assertion message, so a failure names which of the two
        // inputs kept the wrong format.
        for (name in listOf("amountField", "cvvField")) {
            val typed = field(form, name)
            typed.text = "12"
            // Drawing onto a 100x50 bitmap runs the field's draw code, after which its format must
            // be secondaryTextFormat.
            typed.draw(Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)))
            assertEquals(name, QuickDepositView2.secondaryTextFormat, typed.textFormat)

            typed.text = ""
            assertEquals(name, QuickDepositView2.bodyTextFormat, typed.textFormat)
        }
    }

    @Test
    fun aRefusedDepositStopsTheRowsSpinner() {
        val form = openForm()
        // Read directly rather than through field, because this member is a QuickDepositView3 and
        // not a TextFieldView.
        val row = QuickDepositView2::class.java.getDeclaredField("depositInputView").apply { isAccessible = true }.get(form) as QuickDepositView3
        field(form, "amountField").text = "10"
        field(form, "cvvField").text = "999"
        tap(row)
        // Waits for both conditions: the refused request has arrived, and the row no longer
        // reports itself in progress.
        idleMainUntil { server.received("/moswrapperapi/processquickdepositasync").size == 1 && !row.inProgress }

        // a spinner left turning would end the next deposit a second time when it completes
        val turned = row.border.rotation
        // Fifty idles of 50 ms advance the looper clock by 2.5 s. The rotation, compared with zero
        // tolerance, must not move at all.
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        assertEquals(turned, row.border.rotation, 0f)
    }
}
