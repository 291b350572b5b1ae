package com.calbeza.openaccountmodule

import testsupport.allInTree
import testsupport.startStandInServer
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import com.calbeza.formlib.FormElement
import com.calbeza.formlib.ParagraphBlock
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.UiState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Native registration: a form step of the open-account screen, its field checks and its submit to the members server. */
@RunWith(RobolectricTestRunner::class)
class OpenAccountFormTest {

    private lateinit var server: StubServer
    private lateinit var root: FrameLayout
    private lateinit var screen: OpenAccountView2
    private lateinit var form: OpenAccountForm

    @Before
    fun start() {
        server = startStandInServer()
        openAccountHost().let { root = it.first; screen = it.second }
        form = OpenAccountForm(root.context)
        form.formHandler = screen
        form.stem = TopicStem().also {
            it.childList.add(field("username")); it.childList.add(field("password"))
            // Optional; a code given is checked by the server (validator ori)
            it.childList.add(field("referral", "ori"))
        }
        root.addView(form)
        // With a condition that is already true, waitFor makes exactly one idle-and-sleep pass, so
        // work the attached form posts runs once.
        waitFor { true }
    }

    @After
    fun stop() = server.stop()

    /** A text field (style ftd) that must not be empty (validator vfr), or has the given validators. */
    private fun field(id: String, validators: String = "vfr") = TopicStem().also {
        it.stemData = AttributeBlock().apply {
            putString(ComponentRegistry.style, "ftd")
            putString(ComponentRegistry.fieldIdKey, id)
            putString(ComponentRegistry.TEXT, id)
            putString(ComponentRegistry.VALIDATORS, validators)
        }
    }

    private fun waitFor(done: () -> Boolean) {
        // Polls for at most ten seconds. When the deadline passes the loop just ends, and the
        // test's own asserts report the failure.
        val deadline = System.currentTimeMillis() + 10_000
        // This is a do-while, so the main looper is idled at least once even when done() is
        // already true.
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (!done() && System.currentTimeMillis() < deadline)
    }

    /**
     * Walks depth-first in child order, so the inputs come in field order: username, password,
     * then referral here.
     */
    private fun inputs(view: View): List<EditText> =
        if (view is EditText) listOf(view) else if (view is ViewGroup) (0 until view.childCount).flatMap { inputs(view.getChildAt(it)) } else emptyList()

    /**
     * zip stops at the shorter list, so fewer values leave later inputs as they are. For example,
     * type("newplayer", "secret-pass-1") leaves referral empty.
     */
    private fun type(vararg values: String) = inputs(form).zip(values).forEach { (input, value) -> input.setText(value) }

    /**
     * Looks only at the form's direct children. It throws NoSuchElementException when no
     * FormElement has this field id.
     */
    private fun fieldView(id: String) = (0 until form.childCount).map { form.getChildAt(it) }
        .filterIsInstance<FormElement>().first { it.stem?.stemData?.getString(ComponentRegistry.fieldIdKey) == id }

    private fun registrations() = server.received("/openaccountapi/register")

    @Test
    fun filledStepIsSentToTheMembersServer() {
        type("newplayer", "secret-pass-1")

        form.submit()
        waitFor { registrations().isNotEmpty() }

        // Exactly one, so a single submit sends a single registration.
        assertEquals(1, registrations().size)
        assertTrue(registrations()[0].contains("username=newplayer"))
    }

    @Test
    fun emptyFieldStopsTheStepBeforeTheServer() {
        type("newplayer", "")

        form.submit()
        waitFor { true }

        assertNotNull(fieldView("password").error)
        // The filled field gets no error; only the empty required one is marked.
        assertNull(fieldView("username").error)
        assertTrue(registrations().isEmpty())
    }

    @Test
    fun takenUserNameIsRefusedByTheServer() {
        type("demo", "secret-pass-1")

        form.submit()
        waitFor { fieldView("username").error != null }

        // One request reached the server, so the refusal of "demo" came from its reply, not from a
        // local check.
        assertEquals(1, registrations().size)
        assertNotNull(fieldView("username").error)
        // After the refused reply the form is no longer processing, so it can be submitted again.
        assertTrue(!form.isProcessing)
    }

    @Test
    fun lettersInADigitsOnlyFieldStopTheStepBeforeTheServer() {
        // a step with one field that takes digits only (validator oai)
        root.removeView(form)
        // The @Before form is removed first so that inputs and fieldView see only the new one.
        form = OpenAccountForm(root.context).also { f ->
            f.formHandler = screen
            f.stem = TopicStem().also { it.childList.add(field("mobile", "oai")) }
        }
        root.addView(form)
        waitFor { true }
        // A single value fills the one mobile input, and it holds a letter among the digits.
        type("07700a900123")

        form.submit()
        waitFor { fieldView("mobile").error != null }

        assertNotNull(fieldView("mobile").error)
        assertTrue(registrations().isEmpty())
    }

    @Test
    fun aPasswordLeftEmptyShowsItsErrorOnce() {
        // a step with a password field (style opg) that must not be empty, and a field after it, on a phone's screen
        UiState.setScalingMetrics(1080, 1920, 0f, 0f, 0f, 0f)
        root.removeView(form)
        form = OpenAccountForm(root.context).also { f ->
            f.formHandler = screen
            // field() sets style ftd. The later putString on the same key gives the password field
            // style opg instead.
            f.stem = TopicStem().also { it.childList.add(field("password").apply { stemData.putString(ComponentRegistry.style, "opg") }); it.childList.add(field("username")) }
        }
        root.addView(form)
        // Waits until both inputs exist before moving focus between them.
        waitFor { inputs(form).size == 2 }

        // the user taps into the password field and moves on to the next without typing
        inputs(form)[0].requestFocus()
        inputs(form)[1].requestFocus()
        waitFor { fieldView("password").error != null }

        // A single ParagraphBlock under the field means its error text was added once, not once
        // per check.
        assertEquals(1, allInTree<ParagraphBlock>(fieldView("password") as View).size)
    }

    @Test
    fun referralCodeOfTheWrongLengthIsRefusedWithoutAskingTheServer() {
        type("newplayer", "secret-pass-1", "SHORT")

        form.submit()
        waitFor { fieldView("referral").error != null }

        assertNotNull(fieldView("referral").error)
        // The wrong length is refused locally, so neither the referral check nor the registration
        // is called.
        assertTrue(server.received("/openaccountapi/validatereferralcode").isEmpty())
        assertTrue(registrations().isEmpty())
    }

    @Test
    fun referralCodeIsCheckedByTheServerBeforeTheStepIsSent() {
        type("newplayer", "secret-pass-1", "NOSUCHCODE99")

        form.submit()
        waitFor { fieldView("referral").error != null }

        assertNotNull(fieldView("referral").error)
        // Exactly one call is made to the referral check, and its refusal keeps the registration
        // from being sent.
        assertEquals(1, server.received("/openaccountapi/validatereferralcode").size)
        assertTrue(registrations().isEmpty())

        type("newplayer", "secret-pass-1", "DEMOREFER123")
        form.submit()
        waitFor { registrations().isNotEmpty() }

        assertTrue(registrations()[0].contains("referral=DEMOREFER123"))
    }
}
