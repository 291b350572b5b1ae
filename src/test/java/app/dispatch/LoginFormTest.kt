package app.dispatch

import com.calbeza.applicationpreferences.HintPreferences
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.util.UserPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import testsupport.findInTree
import testsupport.idleMainUntil
import testsupport.logInThroughHeader
import testsupport.passStartupGate
import testsupport.startMainActivity
import testsupport.startStandInServer

/** The header's login form from the program's start, its texts measured as a device measures them (the legacy graphics mode gives a text next to no width). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoginFormTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = startStandInServer()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun aWrongPasswordShowsTheWholeMessageAndItsTitle() {
        UserPreferences.getAdditionalPref<HintPreferences>().tourHintEnabled = false
        val form = logInThroughHeader(passStartupGate(startMainActivity().get()), "demo", "not-the-password")
        val error = findInTree<LoginErrorView>(form)!!
        val title = findInTree<AttributedTextField>(error)!!
        val message = findInTree<HyperlinkTextView>(error)!!
        // the title as wide as its text; each line of the message within the form, none cut off or left out
        val titleWhole = { title.width > 0f && title.width >= title.getTextStyle().width }
        val messageWhole = { message.x >= 0f && message.x + message.width <= error.width && message.label.layout?.let { lines ->
            (0 until lines.lineCount).all { lines.getLineWidth(it) <= message.label.width && lines.getEllipsisCount(it) == 0 }
                && lines.getLineBottom(lines.lineCount - 1) <= message.label.height } == true }
        idleMainUntil { titleWhole() && messageWhole() }

        assertEquals("Login failed", title.text)
        assertTrue("the title", titleWhole())
        assertTrue("the message", messageWhole())
    }
}
