package com.calbeza.openaccountmodule

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.calbeza.formlib.FieldDataReadOnly
import com.calbeza.formlib.FormElement
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.Tap
import com.calbeza.headermodule.HeaderView2
import com.calbeza.headermodule.JoinButton
import com.calbeza.mainmodule.MainModule
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import testsupport.findInTree
import testsupport.idleMainUntil
import testsupport.passStartupGate
import testsupport.startMainActivity
import testsupport.startStandInServer

/**
 * Saved progress: values of a finished step come back in the registration's fields when it is shown again. From the
 * program's start, with native open account on, the header's Join takes the user through the registration's steps,
 * each sent (with the values entered earlier) by its Continue.
 */
@RunWith(RobolectricTestRunner::class)
class SavedProgressTest {

    private lateinit var server: StubServer

    @Before
    fun start() { server = startStandInServer() }

    @After
    fun stop() = server.stop()

    @Test
    fun aShownStepIsFilledWithTheSavedValues() {
        val (root, screen) = openAccountHost()
        root.addView(screen)
        screen.handleFormResult(null, listOf(FieldDataReadOnly("username", "newplayer", true)), null)

        // The registration's topic again: one step (a form) with the user-name field
        screen.handleFormResult(TopicStem().also { topic -> topic.childList.add(TopicStem().also { step ->
            step.stemData = AttributeBlock().apply { putString(ComponentRegistry.style, "oaf"); putString(ComponentRegistry.id, "1") }
            step.childList.add(TopicStem().also { f -> f.stemData = AttributeBlock().apply {
                putString(ComponentRegistry.style, "opc"); putString(ComponentRegistry.fieldIdKey, "username"); putString(ComponentRegistry.PREFERENCE_KEY, "username")
            } })
        }) }, null, null)
        idleMainUntil { inputs(screen).isNotEmpty() }

        assertEquals(listOf("newplayer"), inputs(screen).map { it.text.toString() })
    }

    private fun tap(button: ComponentView) {
        val now = SystemClock.uptimeMillis()
        button.tapHandler!!.invoke(Tap(Point2(1f, 1f), MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0)))
    }

    /** The registration's field with this id under [view], or null. */
    private fun fieldOf(view: View, id: String): FormElement? =
        (view as? FormElement)?.takeIf { it.stem?.stemData?.getString(ComponentRegistry.fieldIdKey) == id }
            ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { fieldOf(g.getChildAt(it), id) } }

    /** Taps the header's Join and waits for the registration's first step (three inputs). */
    private fun openRegistration(main: MainModule): OpenAccountView2 {
        idleMainUntil { findInTree<JoinButton>(main) != null }
        tap(findInTree<HeaderView2>(main)!!.subviews.filterIsInstance<JoinButton>().single())
        idleMainUntil { inputs(OpenAccountView2.instance!!).size == 3 }
        return OpenAccountView2.instance!!
    }

    /** Types [values] into the step on screen and taps its Continue. */
    private fun continueWith(screen: OpenAccountView2, vararg values: String) {
        inputs(screen).zip(values).forEach { (input, value) -> input.setText(value) }
        tap(findInTree<OpenAccountSubmitField>(screen)!!.subviews.map { it as ComponentView }.single { it.tapHandler != null })
    }

    @Test
    fun withNativeOpenAccountJoinRegistersStepByStepAndRefusesATakenUserName() {
        val main = passStartupGate(startMainActivity().get())
        // the pushed config's open-account flag
        GlobalState.session!!.setValue(ConfigKey.OpenAccount.key, "1")
        try {
            val sent = { server.received("/openaccountapi/register") }
            // a new user: the details, then (the next step) a user name and password
            var screen = openRegistration(main)
            continueWith(screen, "Ann", "Tester", "ann@example.invalid")
            idleMainUntil { inputs(screen).size == 2 }
            continueWith(screen, "annnew", "secret-pass-1")
            idleMainUntil { screen.parent == null }
            assertTrue(sent().last().startsWith("validateuser=&username=annnew&password=secret-pass-1"))
            assertNull("the registration is done", screen.parent)
            // another, whose user name is taken
            screen = openRegistration(main)
            continueWith(screen, "Bob", "Tester", "bob@example.invalid")
            idleMainUntil { inputs(screen).size == 2 }
            continueWith(screen, "demo", "secret-pass-1")
            idleMainUntil { fieldOf(screen, "username")?.error != null }
            assertEquals(4, sent().size)
            assertNotNull("the user name is refused", fieldOf(screen, "username")!!.error)
        } finally {
            GlobalState.session!!.setValue(ConfigKey.OpenAccount.key, null)
        }
    }

    @Test
    fun theRegistrationsCheckOfAKnownEmailShowsTheLoginOrJoinPopup() {
        val main = passStartupGate(startMainActivity().get())
        GlobalState.session!!.setValue(ConfigKey.OpenAccount.key, "1")
        try {
            val screen = openRegistration(main)
            continueWith(screen, "Dana", "Demo", "demo@example.invalid")
            // the next step's check sends the details entered: an account has that email
            idleMainUntil { findInTree<OpenAccountView>(screen) != null }
            assertTrue(server.received("/openaccountapi/validateuser").single().endsWith("&firstname=Dana&surname=Demo&email=demo%40example.invalid"))
            assertNotNull("the login-or-join popup", findInTree<OpenAccountView>(screen))
        } finally {
            GlobalState.session!!.setValue(ConfigKey.OpenAccount.key, null)
        }
    }
}
