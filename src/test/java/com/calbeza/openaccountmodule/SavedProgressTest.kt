package com.calbeza.openaccountmodule

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.calbeza.formlib.ParagraphBlock
import com.calbeza.formlib.FieldDataReadOnly
import com.calbeza.formlib.FormElement
import app.theme.ThemePresets
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.ValidatedScrollView
import com.calbeza.headermodule.HeaderView2
import com.calbeza.headermodule.JoinButton
import com.calbeza.mainmodule.MainModule
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import testsupport.assertReadable
import testsupport.allInTree
import testsupport.findInTree
import testsupport.idleMainUntil
import testsupport.logInThroughForm
import testsupport.logInThroughHeader
import testsupport.passStartupGate
import testsupport.restartStandInServerWith
import testsupport.startMainActivity
import testsupport.startStandInServer
import testsupport.textsInTree
import testsupport.touch

/**
 * Saved progress: values of a finished step come back in the registration's fields when it is shown again. From the
 * program's start, with native open account on, the header's Join takes the user through the registration's steps,
 * each sent (with the values entered earlier) by its Continue; a field left, and a Continue, check the fields. Each step
 * shows under the page's own header: its back arrow, its logo and its close.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SavedProgressTest {

    private lateinit var server: StubServer

    @get:Rule
    val folder = TemporaryFolder()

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

    /** The first view that takes taps under [view] (a popup's first button), or null. */
    private fun buttonIn(view: View): ComponentView? = (view as? ComponentView)?.takeIf { it.tapHandler != null }
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { buttonIn(g.getChildAt(it)) } }

    /** Taps the header's Join and waits for the registration's first step ([count] inputs). */
    private fun openRegistration(main: MainModule, count: Int = 3): OpenAccountView2 {
        idleMainUntil { findInTree<JoinButton>(main) != null }
        tap(findInTree<HeaderView2>(main)!!.subviews.filterIsInstance<JoinButton>().single())
        idleMainUntil { inputs(OpenAccountView2.instance!!).size == count }
        return OpenAccountView2.instance!!
    }

    /** Starts the program (through its gate) at a stand-in whose pushed config has the open-account flag on (P_CONFIG_OAA=1), once the flag has come (its files named in [texts] holding those texts). */
    private fun startWithOpenAccountOn(texts: Map<String, String> = emptyMap()): MainModule {
        server = restartStandInServerWith(server, folder, "pages/config.txt", texts) { it.replace("F|IN;ID=CONFIG;|", "F|IN;ID=CONFIG;|LI;ID=oaa;TO=P_CONFIG_OAA;VU=1;|") }
        val main = passStartupGate(startMainActivity().get())
        idleMainUntil { GlobalState.session?.getValue(ConfigKey.OpenAccount) == "1" }
        return main
    }

    /** Types [values] into the step on screen and taps its page's Continue, and the next page's while a page passes. */
    private fun continueWith(screen: OpenAccountView2, vararg values: String) {
        inputs(screen).zip(values).forEach { (input, value) -> input.setText(value) }
        do {
            val page = OpenAccountView2.pageIndex
            tapContinue(screen)
        } while (OpenAccountView2.pageIndex > page)
    }

    /** Taps the Continue of the page on screen. */
    private fun tapContinue(screen: OpenAccountView2) =
        tap(allInTree<OpenAccountSubmitField>(screen)[OpenAccountView2.pageIndex].subviews.map { it as ComponentView }.single { it.tapHandler != null })

    @Test
    fun withNativeOpenAccountJoinRegistersStepByStepAndRefusesTakenUserNames() {
        val main = startWithOpenAccountOn()
        val sent = { server.received("/openaccountapi/register") }
        // a new user: the details, then (the next step) a user name and password
        var screen = openRegistration(main)
        continueWith(screen, "Ann", "Tester", "ann@example.invalid")
        idleMainUntil { inputs(screen).size == 2 }
        continueWith(screen, "annnew", "secret-pass-1")
        idleMainUntil { screen.parent == null }
        assertTrue(sent().last().startsWith("validateuser=&username=annnew&password=secret-pass-1"))
        assertNull("the registration is done", screen.parent)
        // another, which opens empty, whose user name is taken
        screen = openRegistration(main)
        assertEquals(listOf("", "", ""), inputs(screen).map { it.text.toString() })
        continueWith(screen, "Bob", "Tester", "bob@example.invalid")
        idleMainUntil { inputs(screen).size == 2 }
        continueWith(screen, "demo", "secret-pass-1")
        idleMainUntil { fieldOf(screen, "username")?.error != null }
        assertEquals(4, sent().size)
        // the server's text, under the field
        val field = fieldOf(screen, "username") as View
        assertEquals("That user name is taken.", findInTree<ParagraphBlock>(field)?.text)
        // the password, which the server took, is not in the error colour
        assertNotEquals(ThemePresets.PresetRust1, (fieldOf(screen, "password") as OpenAccountTextField3).input!!.textFormat!!.color)
        // a second taken one (Ann's): the text once, the field as high as at the first
        val refused = field.height
        continueWith(screen, "annnew", "secret-pass-1")
        idleMainUntil { sent().size == 5 && fieldOf(screen, "username")?.error != null }
        assertEquals(listOf("That user name is taken."), textsInTree(field).filter { it.endsWith("taken.") })
        assertEquals(refused, field.height)
        // then a free one
        continueWith(screen, "bobnew", "secret-pass-1")
        idleMainUntil { screen.parent == null }
        assertNull("the registration is done", screen.parent)
    }

    /** The fields of the step on screen whose error text is under them, by id. */
    private fun marked(screen: OpenAccountView2) = listOf("firstname", "surname", "email").filter { findInTree<ParagraphBlock>(fieldOf(screen, it) as View) != null }

    /** Registers a new user: the step on screen filled with [details] and sent, then a user name and password. */
    private fun register(screen: OpenAccountView2, vararg details: String) {
        continueWith(screen, *details)
        idleMainUntil { inputs(screen).size == 2 }
        continueWith(screen, details[0].lowercase() + "new", "secret-pass-1")
        idleMainUntil { screen.parent == null }
        assertNull("the registration is done", screen.parent)
    }

    @Test
    fun aFieldLeftEmptyIsMarkedAndTheMarkGoesOnceItIsFilledAndLeft() {
        val screen = openRegistration(startWithOpenAccountOn())
        val (first, surname) = inputs(screen)
        touch(first); first.setText("Tomasz")
        // the surname left empty, for the first name (the e-mail is on the next page)
        touch(surname); surname.setText(""); touch(first)
        assertEquals(listOf("surname"), marked(screen))
        // filled and left: its mark goes
        touch(surname); surname.setText("Varga"); touch(first)
        assertTrue("surname" !in marked(screen))
        register(screen, "Tomasz", "Varga", "tomasz@example.invalid")
    }

    @Test
    fun aContinueShowsOnlyTheErrorOfTheFieldItRefuses() {
        val screen = openRegistration(startWithOpenAccountOn())
        val (first, surname) = inputs(screen)
        continueWith(screen, "Wanda", "", "")
        idleMainUntil { marked(screen).isNotEmpty() }
        assertEquals(listOf("surname"), marked(screen))
        // the surname mended (the field not left), the first name taken out
        touch(surname); continueWith(screen, "", "Nowak", "")
        idleMainUntil { "firstname" in marked(screen) }
        assertEquals(listOf("firstname"), marked(screen))
        // the first name mended, the e-mail still empty
        touch(first); continueWith(screen, "Wanda", "Nowak", "")
        idleMainUntil { "email" in marked(screen) }
        assertEquals(listOf("email"), marked(screen))
        register(screen, "Wanda", "Nowak", "wanda@example.invalid")
    }

    /** A screenshot of [screen]'s window, and the screen's own colour at its foot (the tab bar's place). */
    private fun screenshot(screen: View): Pair<Bitmap, Int> {
        val root = screen.rootView
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        return picture to picture.getPixel(root.width / 2, root.height - 10)
    }

    /** The label, input and underline colours of the field with this id on the step on screen. */
    private fun colours(screen: OpenAccountView2, id: String) =
        (fieldOf(screen, id) as OpenAccountTextField3).let { listOf(it.getLabel()!!.textFormat!!.color, it.input!!.textFormat!!.color, it.getUnderlineColor()).map { c -> c.argb } }

    @Test
    fun aFieldMendedAndLeftTakesItsNormalColoursBackAndAContinueColoursOnlyTheFieldItRefuses() {
        val main = startWithOpenAccountOn()
        val normal = listOf(ThemePresets.PresetSienna1, ThemePresets.PresetWhite, ThemePresets.PresetSlateBlue2).map { it.argb }
        for (name in listOf("Oona", "Piet")) {
            val screen = openRegistration(main)
            val (first, surname) = inputs(screen)
            val mended = name.lowercase() + "@example.invalid"
            // the surname (on the first name's page) left with a bad value (a leading space, refused as blank): marked, in the error colour
            touch(first); first.setText(name)
            // typed once its label has risen (as a user types)
            touch(surname); idleMainUntil { (fieldOf(screen, "surname") as OpenAccountTextField3).getLabel()!!.y == 3f }
            surname.setText(" Brisk"); touch(first)
            idleMainUntil { colours(screen, "surname").all { it == ThemePresets.PresetRust1.argb } }
            assertEquals(listOf("surname"), marked(screen))
            // mended and left: its normal colours
            touch(surname); surname.setText("Brisk"); touch(first)
            idleMainUntil { colours(screen, "surname") == normal }
            assertEquals(normal, colours(screen, "surname"))
            // a Continue that refuses the first name: it alone marked and coloured
            continueWith(screen, "", "Brisk", mended)
            idleMainUntil { marked(screen).isNotEmpty() }
            assertEquals(listOf("firstname"), marked(screen))
            assertEquals(listOf("firstname"), listOf("firstname", "surname", "email").filter { ThemePresets.PresetRust1.argb in colours(screen, it) })
            register(screen, name, "Brisk", mended)
        }
    }

    /** The text inputs of the page on screen. */
    private fun inputsShown(screen: OpenAccountView2) = inputs(screen).filter { shown(screen, it) }

    /** The labels of the text fields of the page on screen. */
    private fun labelsShown(screen: OpenAccountView2) = inputsShown(screen).mapNotNull { (it.parent.parent as? OpenAccountTextField3)?.getLabel()?.label }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun eachPagesFieldLabelsReadOnThePageEmptyAndTyped() {
        val screen = openRegistration(startWithOpenAccountOn())
        // each page's values, and the fields of its step (the details' two pages, then the account's)
        for ((values, fields) in listOf(listOf("Ruth", "Reader") to 3, listOf("ruth@example.invalid") to 3, listOf("ruthnew", "secret-pass-1") to 2)) {
            idleMainUntil { inputs(screen).size == fields && labelsShown(screen).size == values.size }
            labelsShown(screen).forEach { assertReadable(it, it.text.indices) }
            inputsShown(screen).zip(values).forEach { (input, value) -> touch(input); input.setText(value) }
            labelsShown(screen).forEach { assertReadable(it, it.text.indices) }
            tapContinue(screen)
        }
        idleMainUntil { screen.parent == null }
        assertNull("the registration is done", screen.parent)
    }

    @Test
    fun theRegistrationsCheckOfAKnownEmailShowsTheLoginOrJoinPopupWhoseLoginLogsTheUserIn() {
        val screen = openRegistration(startWithOpenAccountOn())
        continueWith(screen, "Dana", "Demo", "demo@example.invalid")
        // the next step's check sends the details entered: an account has that email
        idleMainUntil { findInTree<OpenAccountView>(screen) != null }
        assertTrue(server.received("/openaccountapi/validateuser").single().endsWith("&firstname=Dana&surname=Demo&email=demo%40example.invalid"))
        // its title, its text, its login and its join, each its own
        assertEquals(listOf("Already a member?", "An account with these details already exists.", "Log In", "Join"), textsInTree(findInTree<OpenAccountView>(screen)!!))
        // its login button (#LO#) opens the program's login form in place of the registration
        tap(buttonIn(findInTree<OpenAccountView>(screen)!!)!!)
        logInThroughForm("demo", "demo-pass-1")
        idleMainUntil { GlobalState.user.isLoggedIn }
        assertEquals("demo", GlobalState.user.username)
        assertNull("the registration has gone", screen.parent)
    }

    @Test
    fun theRegistrationShowsOnItsOwnBackgroundWithItsContinueLabelled() {
        val main = startWithOpenAccountOn()
        val screen = openRegistration(main)
        assertEquals("Continue", findInTree<TextView>(findInTree<OpenAccountSubmitField>(screen)!!)!!.text.toString())
        // drawn, once faded in (and the main module grown to its size): its top row (above its header's controls) is the
        // screen's own colour, as is its foot (the tab bar's place)
        idleMainUntil { screen.alpha == 1f && main.scaleX == 1f }
        val (picture, foot) = screenshot(screen)
        val top = IntArray(2).also { screen.getLocationInWindow(it) }[1] + 1
        assertEquals("pixels of the screen's top row unlike the foot", 0, (0 until picture.width).count { picture.getPixel(it, top) != foot })
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun eachStepShowsUnderThePagesHeaderWithItsBackArrowDrawnItsLogoAndItsClose() {
        val main = startWithOpenAccountOn()
        val screen = openRegistration(main)
        idleMainUntil { screen.alpha == 1f && main.scaleX == 1f }
        val header = findInTree<OpenAccountHeader>(screen)!!
        val arrow = findInTree<ChevronIcon>(findInTree<InfoButton>(header)!!)!!
        assertTrue(findInTree<ClearButton>(header) != null && findInTree<BitmapImageView>(header) != null)
        // above the first field, on screen
        val top = { v: View -> IntArray(2).also { v.getLocationInWindow(it) }[1] }
        assertTrue(top(screen) <= top(header) && top(header) + (header as View).height <= top(inputs(screen)[0]))
        // the arrow drawn in its place: light strokes on the screen's ground, not hidden
        val (picture, ground) = screenshot(screen)
        val at = IntArray(2).also { arrow.getLocationInWindow(it) }
        val strokes = (at[0] until at[0] + (arrow as View).width).sumOf { x -> (at[1] until at[1] + (arrow as View).height).count { y ->
            picture.getPixel(x, y).let { it != ground && Color.red(it) == Color.blue(it) && Color.red(it) > Color.red(ground) } } }
        assertTrue("arrow pixels: $strokes", strokes > 20)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun theHeadersCloseTakesTheRegistrationAwayAndJoinOpensItAgainWithTheDetailsSent() {
        val main = startWithOpenAccountOn()
        var screen = openRegistration(main)
        // closed on its second page, it opens again at its first
        inputs(screen).let { (first, surname, email) -> first.setText("Cleo"); surname.setText("Tester"); touch(findInTree<TextView>(findInTree<OpenAccountSubmitField>(screen)!!)!!)
            idleMainUntil { shown(screen, email) && !shown(screen, first) } }
        touch(findInTree<ClearButton>(screen)!!)
        idleMainUntil { screen.parent == null }
        screen = openRegistration(main)
        idleMainUntil { screen.alpha == 1f && main.scaleX == 1f }
        assertTrue(shown(screen, inputs(screen)[0]) && !shown(screen, inputs(screen)[2]) && stepsDone(screen) == listOf(false, false))
        continueWith(screen, "Cleo", "Tester", "cleo@example.invalid")
        idleMainUntil { inputs(screen).size == 2 }
        touch(findInTree<ClearButton>(screen)!!)
        idleMainUntil { screen.parent == null }
        assertNull("closed", screen.parent)
        screen = openRegistration(main)
        assertEquals(listOf("Cleo", "Tester", "cleo@example.invalid"), inputs(screen).map { it.text.toString() })
        // the new account logs in
        register(screen, "Cleo", "Tester", "cleo@example.invalid")
        logInThroughHeader(main, "cleonew", "secret-pass-1")
        idleMainUntil { GlobalState.user.isLoggedIn }
        assertEquals("cleonew", GlobalState.user.username)
    }

    /** Whether [view] stands on the screen (its left edge within [screen]'s width). */
    private fun shown(screen: View, view: View) = IntArray(2).also { view.getLocationInWindow(it) }[0] in 0 until screen.width

    /** The header's steps, each whether it is marked done (the accent colour). */
    private fun stepsDone(screen: OpenAccountView2) = allInTree<StepSegment>(findInTree<OpenAccountHeader>(screen)!!).map { it.fillColour.argb == ThemePresets.PresetMoss2.argb }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun aPagesContinueSlidesTheNextPageInAndTheBackArrowSlidesBackWithTheStepBarFollowing() {
        val main = startWithOpenAccountOn()
        val screen = openRegistration(main)
        val (first, surname, email) = inputs(screen)
        val (nameContinue, emailContinue) = allInTree<OpenAccountSubmitField>(screen).map { findInTree<TextView>(it)!! }
        // one step per page, none done; the first page on screen
        idleMainUntil { screen.alpha == 1f && main.scaleX == 1f }
        assertEquals(listOf(false, false), stepsDone(screen))
        assertTrue(shown(screen, first) && !shown(screen, email))
        // an empty surname is refused on its page
        touch(first); first.setText("Ines"); touch(nameContinue)
        assertEquals(listOf("surname"), marked(screen))
        assertTrue(shown(screen, first))
        // filled: the e-mail's page slides in, the first page's step done
        touch(surname); surname.setText("Kowal"); touch(nameContinue)
        idleMainUntil { shown(screen, email) && !shown(screen, first) && stepsDone(screen) == listOf(true, false) }
        assertEquals(listOf(true, false), stepsDone(screen))
        // the back arrow: the first page again with its details, its step no longer done
        touch(findInTree<InfoButton>(findInTree<OpenAccountHeader>(screen)!!)!!)
        idleMainUntil { shown(screen, first) && !shown(screen, email) && stepsDone(screen) == listOf(false, false) }
        assertEquals(listOf("Ines", "Kowal"), listOf(first, surname).map { it.text.toString() })
        assertEquals(listOf(false, false), stepsDone(screen))
        // on again; the last page's Continue sends the details, and the account step's registers: the new account logs in
        touch(nameContinue)
        idleMainUntil { shown(screen, email) }
        touch(email); email.setText("ines@example.invalid"); touch(emailContinue)
        idleMainUntil { inputs(screen).size == 2 }
        continueWith(screen, "inesnew", "secret-pass-1")
        idleMainUntil { screen.parent == null }
        logInThroughHeader(main, "inesnew", "secret-pass-1")
        idleMainUntil { GlobalState.user.isLoggedIn }
        assertEquals("inesnew", GlobalState.user.username)
    }

    @Test
    fun aStepInAKeyboardAwareFormShowsItsBarAboveItsContentAndTheBarsArrowAndCrossTakeAFinger() {
        // a data copy: a one-field step, whose answer names no further form, before a step in a keyboard-aware form (orf)
        val main = startWithOpenAccountOn(mapOf("http/openaccountapi/register-step.txt" to "F|R0;ID=step;|", "pages/openaccount.txt" to
            "F|IN;ID=#OAM#;|O0;ID=1;ST=oaf;|O1;ID=a;ST=opc;Gg=firstname;LB=First name;VT=vfr;|O1;ID=b;ST=ons;TL=Continue;|" +
            "O0;ID=2;ST=oaf;|O1;ID=c;ST=orf;|O2;ID=d;ST=opc;Gg=surname;LB=Surname;VT=vfr;|O2;ID=e;ST=ons;TL=Continue;|"))
        val screen = openRegistration(main, 2)
        continueWith(screen, "Orla")
        idleMainUntil { OpenAccountView2.formIndex == 1 }
        val bar = findInTree<KeyboardAwareFormView.HeaderBarView>(screen)!!
        val top = { v: View -> IntArray(2).also { v.getLocationInWindow(it) }[1] }
        idleMainUntil { shown(screen, bar) }
        assertTrue(top(bar) + bar.height <= top(findInTree<ValidatedScrollView>(findInTree<KeyboardAwareFormView>(screen)!!)!!))
        // its arrow: the step before; its cross: the registration closed
        touch(findInTree<InfoButton>(bar)!!)
        idleMainUntil { OpenAccountView2.formIndex == 0 && shown(screen, inputs(screen)[0]) }
        assertEquals(0, OpenAccountView2.formIndex)
        continueWith(screen, "Orla")
        idleMainUntil { OpenAccountView2.formIndex == 1 && shown(screen, bar) }
        touch(findInTree<ClearButton>(bar)!!)
        idleMainUntil { screen.parent == null }
        assertNull("closed", screen.parent)
    }

    @Test
    fun aTapOnTheUserNameFieldKeepsTheNameTyped() {
        // a data copy: a one-field step with the user-name field (ST opm)
        val main = startWithOpenAccountOn(mapOf("pages/openaccount.txt" to
            "F|IN;ID=#OAM#;|O0;ID=1;ST=oaf;|O1;ID=a;ST=opm;Gg=username;LB=User name;VT=vfr;|O1;ID=b;ST=ons;TL=Continue;|"))
        val screen = openRegistration(main, 1)
        val name = inputs(screen).single()
        name.setText("annnew")
        // the field tapped again, to edit the name: the name stays, the input takes the typing
        val field = findInTree<OpenAccountUsernameField>(screen)!!
        tap(field)
        assertEquals("annnew", name.text.toString())
        assertTrue(name.hasFocus())
        // the field tall enough to show its input
        assertTrue("${field.input.bottom} past ${field.height}", field.input.bottom <= field.height)
    }
}
