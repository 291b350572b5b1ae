/*
 * Drives the members menu against a local StubServer. The set-up logs in, waits for the menu
 * topic's page to arrive through the message handler, mounts the settings tab's rows in a bare
 * activity, and waits until all six exist. Each test picks one row by its index in menu.children
 * and acts on it through onStemSelected, a tap handler or raw touch events. It then checks what
 * reached the server's settings for the user demo or its request log, and what changed in
 * GlobalState.user. Every test relies on the row order fixed by the first test.
 */
package com.calbeza.membersmenumodule

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.widget.FrameLayout
import com.calbeza.applicationpreferences.BalancePreferences
import com.calbeza.applicationpreferences.PreferencesVisibilityListener
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.OddsFormat
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.Tap
import com.calbeza.loginmodule.LoginManager2
import com.calbeza.loginmodule.SessionManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testsupport.findInTree
import testsupport.idleMainUntil
import testsupport.pagesNavigatedBy
import testsupport.logInAtStandInServer
import testsupport.startStandInServer

/** The members menu built from the #MEMENTOP# page, and its preference rows saving a choice. */
@RunWith(RobolectricTestRunner::class)
class MembersMenuTest {

    /**
     * Assigned in start() and stopped in stop() around every test.
     */
    private lateinit var server: StubServer
    private lateinit var menu: MembersMenuItemView

    @Before
    fun start() {
        server = startStandInServer()
        logInAtStandInServer(server)
        // stop() sets this back to false after each test.
        GlobalState.user.setLoggedIn(true)
        var loaded: String? = null
        // The callback keeps whatever the topic delivers. Waiting until it is non-null means the
        // page is in the store before findStem("settings") is called below.
        GlobalState.messageHandler.subscribe(MembersMenuTopic.TOPIC.topicValue) { loaded = it }
        idleMainUntil { loaded != null }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity)
        activity.setContentView(root)
        // the settings tab's rows
        menu = MembersMenuItemView(activity).apply { stem = GlobalState.store.findStem("settings") }
        root.addView(menu)
        // The rows appear only after idling, so the set-up waits for exactly six children; the
        // tests index children 0 to 5.
        idleMainUntil { menu.children.size == 6 }
    }

    @After
    fun stop() {
        GlobalState.user.setLoggedIn(false)
        server.stop()
    }

    /**
     * Finds the child of a row's stem whose OddsIdKey equals id, such as option "2" of the odds
     * row. first throws NoSuchElementException when nothing matches, which fails the test.
     */
    private fun option(row: TopicStem, id: String) = row.getChildren().first { it.stemData.getString(ComponentRegistry.OddsIdKey) == id }

    /**
     * The list is compared in order, so adding or moving a row on the page shifts every index the
     * other tests use.
     */
    @Test
    fun menuRowsFollowTheirComponentType() {
        // "3" odds format, "1" language, "2" time zone, "4" inactivity, "8" balance; a row without a type is a link
        assertEquals(listOf(OddsFormatMenuItem::class, LanguageSelector::class, TimezoneSelector::class, InactivityTimeMenu::class,
            BalanceToggleView::class, StemLinkView::class), menu.children.map { it::class })
    }

    @Test
    fun chosenOddsFormatIsSavedAtTheServerAndForTheUser() {
        val odds = menu.children[0] as OddsFormatMenuItem
        // Selecting option "2" starts the save. The wait ends once the settings stored for demo
        // hold the setoddspreference key.
        odds.onStemSelected(option(odds.stem!!, "2"))
        idleMainUntil { server.settings("demo").containsKey("setoddspreference") }

        // The server gets the id as JSON, and on the user option "2" becomes OddsFormat.Decimal.
        assertEquals("{\"oddsPreferenceId\":\"2\"}", server.settings("demo")["setoddspreference"])
        assertEquals(OddsFormat.Decimal, GlobalState.user.oddsFormat)
    }

    /**
     * Shared by the language, time zone and inactivity tests. It selects the child whose value
     * under key equals value, waits for the saved key at the server, and returns its stored body,
     * or null if the key is absent.
     */
    private fun choose(row: PreferenceSelectorView, key: ComponentRegistry, value: String, saved: String): String? {
        row.onStemSelected(row.stem!!.getChildren().first { it.stemData.getString(key) == value })
        idleMainUntil { server.settings("demo").containsKey(saved) }
        return server.settings("demo")[saved]
    }

    @Test
    fun chosenLanguageIsSavedAtTheServerAndForTheUser() {
        assertEquals("{\"languageId\":\"2\"}", choose(menu.children[1] as LanguageSelector, ComponentRegistry.languageId(), "2", "setlanguage"))
        // The server copy is checked first. The user's languageId is then awaited on its own
        // before it is asserted.
        idleMainUntil { GlobalState.user.languageId == "2" }
        assertEquals("2", GlobalState.user.languageId)
    }

    @Test
    fun chosenTimeZoneIsSavedAtTheServerAndForTheUser() {
        assertEquals("{\"timezoneId\":\"2\"}", choose(menu.children[2] as TimezoneSelector, ComponentRegistry.getTimezoneIdKey(), "2", "settimezone"))
        // As with the language, the user's timezoneId is awaited separately from the server's
        // copy.
        idleMainUntil { GlobalState.user.timezoneId == "2" }
        assertEquals("2", GlobalState.user.timezoneId)
    }

    @Test
    fun chosenInactivityLimitIsSavedInMinutesAtTheServerAndForTheUser() {
        // The option value "60" goes out unchanged as maximumInactivityTime and is kept as the
        // string "60" in inactivityLimit.
        assertEquals("{\"maximumInactivityTime\":\"60\"}", choose(menu.children[3] as InactivityTimeMenu, ComponentRegistry.id, "60", "setmaximuminactivitytime"))
        idleMainUntil { GlobalState.user.inactivityLimit == "60" }
        assertEquals("60", GlobalState.user.inactivityLimit)
    }

    @Test
    fun balanceRowHidesTheBalance() {
        var shown: Boolean? = null
        // The listener is added before the tap so the change is captured. If no call arrives,
        // shown stays null and the comparison with false fails.
        BalancePreferences.addDelegate(object : PreferencesVisibilityListener {
            override fun onVisibilityChanged(isShowing: Boolean) { shown = isShowing }
        })
        (menu.children[4] as BalanceToggleView).switchButton.tapHandler!!(Tap(Point2(1f, 1f), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0)))

        assertEquals(false, shown)
    }

    @Test
    fun choosingTheCurrentFormatAgainSendsNothing() {
        val odds = menu.children[0] as OddsFormatMenuItem
        // Picks the option whose id equals the numeric value of the user's current format, so the
        // choice changes nothing.
        odds.onStemSelected(option(odds.stem!!, "${GlobalState.user.oddsFormat.getNumericValue()}"))
        idleMainUntil { true }

        // A null lookup means no setoddspreference entry was stored for demo.
        assertEquals(null, server.settings("demo")["setoddspreference"])
    }

    @Test
    fun logOutRowClosesTheMenuAndEndsTheSession() {
        // no #LIM# page: the row logs out at once, without a confirmation
        SessionManager.instance.setLoginApi(LoginManager2())
        var closed = false
        // membersMenuHost is a package-level variable. This host only records closeMenu; openMenu
        // and resetMenu do nothing.
        membersMenuHost = object : MembersMenuHost {
            override fun openMenu() {}
            override fun closeMenu() { closed = true }
            override fun resetMenu() {}
        }
        // The row is built on its own, not taken from the menu's children, and is never attached
        // to a view tree.
        val row = LogoutMenuItem(menu.context)

        row.tapHandler!!(Tap(Point2(1f, 1f), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0)))
        // Waits for the first logout request, then requires exactly one.
        idleMainUntil { server.received("/Members/lp/logout/default.aspx").isNotEmpty() }

        assertTrue(closed)
        assertEquals(1, server.received("/Members/lp/logout/default.aspx").size)
    }

    @Test
    fun accountGridItemIsLaidOutAroundItsImageOnce() {
        // the account tab's view (ST=1), beside the settings rows
        val account = MembersMenuView2(menu.context).apply { stem = GlobalState.store.findStem("account") }
        (menu.parent as FrameLayout).addView(account)
        // Searched again at every call, so it returns null until the account view has built the
        // item.
        fun item() = findInTree<MembersMenuImageItem>(account)
        // the account-details item's JL=promo: the module's promo.png
        idleMainUntil { (item()?.image?.height ?: 0f) > 0f }

        // its passes come to an end, the image's holder as tall as the image
        shadowOf(Looper.getMainLooper()).idle()
        // The cast to ComponentView fails if the image sits inside any other kind of view.
        assertEquals(item()!!.image.height, (item()!!.image.superview as ComponentView).height)
    }

    @Test
    fun aFingerOnTheLinkRowClicksItOnce() {
        val row = menu.children[5] as StemLinkView
        var clicks = 0
        // The count must be exactly 1 after DOWN, MOVE and UP at the same point.
        row.setOnClickListener { clicks++ }
        // The list of pages that pagesNavigatedBy returns is not used here.
        pagesNavigatedBy {
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP))
                row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        }

        assertEquals(1, clicks)
    }

    @Test
    fun linkRowClosesTheMenuAndNavigatesToItsMembersPage() {
        var closed = false
        // The finally block sets the registry back to null, so the host does not leak into other
        // tests.
        MembersMenuRegistry.registry = object : MembersMenuHost {
            override fun openMenu() {}
            override fun closeMenu() { closed = true }
            override fun resetMenu() {}
        }
        try {
            // pages holds the addresses navigated to while the tap runs.
            val pages = pagesNavigatedBy { (menu.children[5] as StemLinkView).tapHandler!!(Tap(Point2(1f, 1f), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))) }

            assertTrue(closed)
            // Nc=members for "www" of the site address (the stand-in's has none), then Nb: a /members/ page, the members web card's route
            assertEquals(listOf("${server.baseUrl()}/members/myaccount/"), pages)
        } finally {
            MembersMenuRegistry.registry = null
        }
    }
}
