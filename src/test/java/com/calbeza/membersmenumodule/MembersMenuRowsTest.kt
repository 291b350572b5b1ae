package com.calbeza.membersmenumodule

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import com.calbeza.activitylimitmodule.ActivityLimitManager
import com.calbeza.activitylimitmodule.InactivityLimitController
import com.calbeza.applicationpreferences.BalancePreferences
import com.calbeza.applicationpreferences.PreferencesVisibilityListener
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.headermodule.LoggedInView
import com.calbeza.loginmodule.SessionManager
import com.calbeza.mainmodule.HomeCard
import com.calbeza.mainmodule.MainModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import testsupport.assertReadable
import testsupport.findInTree
import testsupport.finishPageLoad
import testsupport.idleMainUntil
import testsupport.logInThroughTheHeader
import testsupport.pagesNavigatedBy
import testsupport.passStartupGate
import testsupport.pressBack
import testsupport.restartStandInServerWith
import testsupport.startMainActivity
import testsupport.startStandInServer
import testsupport.tap
import testsupport.touch

/**
 * The members menu's rows and tabs as a member goes through them from the program's start (a user of the stand-in's users.txt
 * logged in through the header's form, the menu opened by the header's user icon); a class of its own, as each test starts the program.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the balance switch drawn as a device draws it
class MembersMenuRowsTest {

    @get:Rule
    val folder = TemporaryFolder()

    private var server = startStandInServer()

    @After
    fun stop() {
        GlobalState.user.setLoggedIn(false)
        server.stop()
    }

    private fun <T : View> allInTree(root: View, type: Class<T>): List<T> = (if (type.isInstance(root)) listOf(type.cast(root)!!) else emptyList()) +
        (if (root is ViewGroup) (0 until root.childCount).flatMap { allInTree(root.getChildAt(it), type) } else emptyList())

    /** Starts the program (unless [main] is one started), logs [user] in through the header's form, opens the members menu with the header's user icon and selects its tab [tab] (an id of members-menu.txt), by finger. */
    private fun openMenuAt(user: String, tab: String, main: MainModule = passStartupGate(startMainActivity().get())): MembersMenuModule {
        logInThroughTheHeader(main, user, "$user-pass-1")
        val header = findInTree<LoggedInView>(main)!!
        touch(header.subviews.map { it as ComponentView }.single { it.javaClass == ComponentView::class.java && it.tapHandler != null })
        fun tabItem() = (PopupManager.getTopPopup() as? MembersMenuModule)?.let { findInTree<MembersMenuBar>(it) }?.subviews
            ?.firstOrNull { (it as MembersMenuSelectable).topicId == tab } as ComponentView?
        idleMainUntil { tabItem()?.visible == true && (PopupManager.getTopPopup() as MembersMenuModule).y == 0f }
        assertTrue("the menu offers its $tab tab", tabItem()!!.visible)
        touch(tabItem()!!)
        val menu = PopupManager.getTopPopup() as MembersMenuModule
        idleMainUntil { menu.menu.content?.subviews?.isNotEmpty() == true }
        return menu
    }

    /** Logs out with the log-out row of the open [menu]'s account tab, by finger, until the header of [main] shows no one in. */
    private fun logOutThroughTheMenu(main: MainModule, menu: MembersMenuModule) {
        touch(findInTree<MembersMenuBar>(menu)!!.subviews.first { (it as MembersMenuSelectable).topicId == "account" } as View)
        idleMainUntil { findInTree<LogoutMenuItem>(menu) != null }
        tap(findInTree<LogoutMenuItem>(menu)!!)
        idleMainUntil { findInTree<LoggedInView>(main) == null }
    }

    /** Opens the option list of the settings [row] of [menu] by finger; answers its options once they are there (and no choice's tick shows). */
    private fun openList(menu: MembersMenuModule, row: PreferenceSelectorView): List<MembersMenuSelector.MembersMenuButton> {
        touch(row)
        fun options() = allInTree(menu, MembersMenuSelector.MembersMenuButton::class.java).filter { it.stem?.parent == row.stem }
        idleMainUntil { options().size == 2 && !MembersMenuSelector.tickShown }
        return options()
    }

    @Test
    fun eachPreferenceRowsListOpensOverTheMenuAndItsChoiceIsStoredAtTheServer() {
        // odds shown as decimals and an inactivity limit of an hour (of the sports configuration), so that each list's first option is a change
        server = restartStandInServerWith(server, folder, "http/defaultapi/sports-configuration.json") {
            it.replace("\"INACTIVITY_TIMEOUT\":\"\${inactivityTimeout}\"", "\"INACTIVITY_TIMEOUT\":\"60\"").replace("\"ODDS_TYPE\":\"\${oddsType}\"", "\"ODDS_TYPE\":\"2\"") }
        val main = passStartupGate(startMainActivity().get())
        // each user's two rows (by their place in the tab), the option picked in each list, and what the server then stores
        for ((user, choices) in listOf("mira" to listOf(Triple(0, "first", "setoddspreference" to "{\"oddsPreferenceId\":\"1\"}"), Triple(1, "last", "setlanguage" to "{\"languageId\":\"2\"}")),
                "olek" to listOf(Triple(2, "last", "settimezone" to "{\"timezoneId\":\"2\"}"), Triple(3, "first", "setmaximuminactivitytime" to "{\"maximumInactivityTime\":\"20\"}")))) {
            val menu = openMenuAt(user, "settings", main)
            val below = menu.globalRect
            for ((index, pick, answer) in choices) {
                val row = allInTree(menu, PreferenceSelectorView::class.java)[index]
                touch(row)
                // the row's list opens over the menu; its option is touched there, once a choice's tick (3 s) has gone
                val stem = row.stem!!.getChildren().let { if (pick == "first") it.first() else it.last() }
                fun option() = allInTree(menu, StemTextView::class.java).firstOrNull { it.tapHandler != null && it.stem == stem }
                idleMainUntil { option() != null && !MembersMenuSelector.tickShown }
                touch(option()!!)
                idleMainUntil { server.settings(user).containsKey(answer.first) && row.popup?.superview == null }
                assertEquals(answer.second, server.settings(user)[answer.first])
                assertEquals("the menu stands where it stood, below the header", below, menu.globalRect)
            }
            assertTrue(below.top >= findInTree<LoggedInView>(main)!!.globalRect.bottom && PopupManager.isPopupShown(menu))
            SessionManager.instance.logout()
            idleMainUntil { findInTree<LoggedInView>(main) == null }
        }
    }

    @Test
    fun usersWhoNeverChoseAnInactivityLimitPickOneFromItsListAndTheTimerRunsWithEachLimitForAUserWithAnActivityLimit() {
        // an activity limit on mira's row, under which the app runs her inactivity timer; olek's row has none, nor has he a timer
        server = restartStandInServerWith(server, folder, "users.txt") { it.replace("|name=mira|", "|name=mira|activityLimit=60|activityLimitTimeout=3600|") }
        val main = passStartupGate(startMainActivity().get())
        // the timer's server check, due a minute before the limit
        fun check() = ((ActivityLimitManager::class.java.getDeclaredField("timerController").apply { isAccessible = true }
            .get(ActivityLimitManager.getInstance()) as Lazy<*>).value as InactivityLimitController).getWarningTimer()
        for ((user, limited) in listOf("mira" to true, "olek" to false)) {
            val menu = openMenuAt(user, "settings", main)
            assertEquals("$user's timer at the login", limited, check()?.active == true && check()!!.remainingMillis in 18 * 60_000..19 * 60_000)
            val row = findInTree<InactivityTimeMenu>(menu)!!
            touch(row)
            fun options() = allInTree(menu, StemTextView::class.java).filter { it.tapHandler != null && it.stem?.parent == row.stem }
            idleMainUntil { options().size == 2 && !MembersMenuSelector.tickShown }
            assertEquals("$user's list, with the current limit", listOf("20", "20 minutes"), listOf(row.popup?.currentProperty, row.currentPreference.text.toString()))
            touch(options().last())
            idleMainUntil { server.settings(user).containsKey("setmaximuminactivitytime") && row.popup?.superview == null }
            assertEquals("{\"maximumInactivityTime\":\"60\"}", server.settings(user)["setmaximuminactivitytime"])
            logOutThroughTheMenu(main, menu)
            val again = openMenuAt(user, "settings", main)
            idleMainUntil { !limited || (check()?.remainingMillis ?: 0) > 20 * 60_000 }
            assertEquals("$user's timer at the next login", limited, check()?.active == true && check()!!.remainingMillis in 58 * 60_000..59 * 60_000)
            logOutThroughTheMenu(main, again)
        }
    }

    @Test
    fun eachUsersChosenSettingsShowAfterTheReloadAndTheirNextLogin() {
        val main = passStartupGate(startMainActivity().get())
        val home = findInTree<HomeCard>(main)!!
        val page = shadowOf(home.webView.webview)
        fun shown(menu: MembersMenuModule) = allInTree(menu, PreferenceSelectorView::class.java).take(3).map { it.currentPreference.text.toString() }
        // each user picks the last option of these rows (by their place in the tab), the language last: its change reloads the home page
        val chosen = mapOf("mira" to listOf("Decimal", "Deutsch", "London"), "olek" to listOf("Decimal", "Deutsch", "Berlin"))
        for ((user, rows) in listOf("mira" to listOf(0, 1), "olek" to listOf(2, 0, 1))) {
            val menu = openMenuAt(user, "settings", main)
            val reloads = page.reloadInvocations
            for (index in rows) {
                val row = allInTree(menu, PreferenceSelectorView::class.java)[index]
                touch(row)
                fun option() = allInTree(menu, StemTextView::class.java).firstOrNull { it.tapHandler != null && it.stem == row.stem!!.getChildren().last() }
                idleMainUntil { option() != null && !MembersMenuSelector.tickShown }
                touch(option()!!)
                idleMainUntil { row.popup?.superview == null }
            }
            // the reloaded page loads (as a device's web view reports it) and its script reads the site configuration again
            idleMainUntil { page.reloadInvocations > reloads }
            finishPageLoad(home)
            idleMainUntil { shown(menu) == chosen[user] }
            assertEquals("$user's rows after the reload", chosen[user], shown(menu))
            logOutThroughTheMenu(main, menu)
        }
        for (user in listOf("mira", "olek")) {
            val menu = openMenuAt(user, "settings", main)
            idleMainUntil { shown(menu) == chosen[user] }
            assertEquals("$user's rows at the next login", chosen[user], shown(menu))
            logOutThroughTheMenu(main, menu)
        }
    }

    @Test
    fun eachSettingsRowShowsItsLabel() {
        // a settings tab with a passcode row above the balance row, which demo's passcode login shows
        server = restartStandInServerWith(server, folder, "pages/members-menu.txt") { it.replace("MA;ID=balance;", "MA;ID=passcode;Ci=7;LB=Passcode;|\nMA;ID=balance;") }
        val menu = openMenuAt("demo", "settings")
        val rows = menu.menu.content!!.subviews.map { allInTree(it as View, AutosizeTextView::class.java).first() }
        idleMainUntil { rows.none { it.text.isNullOrEmpty() } }

        assertEquals(listOf("Odds", "Language", "Time zone", "Inactivity limit", "Passcode", "Show balance", "My account"), rows.map { it.text })
    }

    @Test
    fun theMenusTabsShowTheirLabels() {
        val menu = openMenuAt("olek", "alerts")

        assertEquals(listOf("Account", "Settings", "Alerts", "My Offers"), findInTree<MembersMenuBar>(menu)!!.subviews
            .mapNotNull { tab -> allInTree(tab as View, AutosizeTextView::class.java).firstOrNull()?.text })
        // and the Alerts tab's free-bets switch row its own
        fun freeBets() = findInTree<AlertsSection.FreeBetsAlertItem>(menu)?.label?.text?.toString()
        idleMainUntil { !freeBets().isNullOrEmpty() }
        assertEquals("Free bets", freeBets())
    }

    @Test
    fun theBalanceSwitchGoesOffAndOnWithTheMenuShown() {
        val main = passStartupGate(startMainActivity().get())
        val shown = mutableListOf<Boolean>()
        BalancePreferences.addDelegate(object : PreferencesVisibilityListener {
            override fun onVisibilityChanged(isShowing: Boolean) { shown.add(isShowing) }
        })
        // the switch's colours a sixth in from its left and right ends: on, its fill then the white thumb; off, the thumb then its fill
        val on = listOf("ff58d7af", "ffffffff")
        val off = listOf("ffffffff", "ff9c9c9c")
        for (user in listOf("olek", "mira")) {
            val menu = openMenuAt(user, "settings", main)
            val switch = findInTree<BalanceToggleView>(menu)!!.switchButton
            fun look() = Bitmap.createBitmap(switch.getWidth(), switch.getHeight(), Bitmap.Config.ARGB_8888).also { switch.draw(Canvas(it)) }
                .let { listOf(it.width / 6, it.width * 5 / 6).map { x -> Integer.toHexString(it.getPixel(x, it.height / 2)) } }
            idleMainUntil { look() == on }
            assertEquals("$user's switch at first", on, look())
            tap(switch)
            idleMainUntil { look() == off }
            assertEquals("$user's switch tapped off", off, look())
            tap(switch)
            // a second on, for the switch's slide and what follows turning it on
            val end = System.currentTimeMillis() + 1000
            idleMainUntil { look() == on && System.currentTimeMillis() > end }
            assertEquals("$user's switch tapped on", on, look())
            assertEquals(1f, menu.menu.alpha)
            assertTrue(PopupManager.isPopupShown(menu))
            logOutThroughTheMenu(main, menu)
        }
        assertEquals(listOf(false, true, false, true), shown)
    }

    /** Opens [user]'s event alerts from the alerts tab's row by finger; answers their rows once the [count] of them are there. */
    private fun openAlerts(user: String, count: Int): List<EventAlertSubscriptionView> {
        val menu = openMenuAt(user, "alerts")
        fun row() = findInTree<AlertsSection.EventAndViewAlertsRow>(menu)
        idleMainUntil { row() != null }
        tap(row()!!.subviews.first { (it as ComponentView).tapHandler != null } as ComponentView)
        fun alerts() = (PopupManager.getTopPopup() as? AlertsViewPopup)?.let { allInTree(it, EventAlertSubscriptionView::class.java) }.orEmpty()
        idleMainUntil { alerts().size == count }
        return alerts()
    }

    @Test
    fun theEventAlertsRowOpensTheUsersAlertsAndOneRemovedIsGoneAtTheServer() {
        val alerts = openAlerts("mira", 2)
        fun popup() = PopupManager.getTopPopup() as? AlertsViewPopup
        // mira's alerts of users.txt
        assertEquals(listOf(7101L, 7102L), alerts.map { it.subscription!!.subscriberId }.sorted())
        assertReadable(findInTree<MembersMenuFooterView>(popup()!!)!!.clearAllButton.label)

        // the alert's close icon, then the popup's close: the removal goes to the server
        tap(findInTree<CloseIcon>(alerts.first { it.subscription!!.subscriberId == 7101L })!!)
        tap(findInTree<CloseIcon>(findInTree<MembersMenuFooterView>(popup()!!)!!)!!)
        idleMainUntil { server.received("/pushnotificationsapi/removeeventalerts").isNotEmpty() }

        assertTrue(server.received("/pushnotificationsapi/removeeventalerts").single().contains("7101"))
    }

    @Test
    fun anInPlayAlertsNameShowsWithItsLiveBadgeAfterIt() {
        // besides olek's Lakers v Celtics, two alerts in play, one named too long for the row
        server = restartStandInServerWith(server, folder, "users.txt") { it.replace("text=Lakers v Celtics", "text=Lakers v Celtics\n" +
            "alert|user=olek|classification=18|name=Basketball|subscriber=7202|text=Celtics v Magic|isInPlay=true\n" +
            "alert|user=olek|classification=13|name=Tennis|subscriber=7203|text=Paolini v Keys, the Western and Southern Open's third round|isInPlay=true") }
        val (plain, short, long) = openAlerts("olek", 3).sortedBy { it.subscription!!.subscriberId }
        fun name(alert: View) = allInTree(alert, AutosizeTextView::class.java).first()
        fun cut(alert: View) = name(alert).label.layout?.getEllipsisCount(0)
        idleMainUntil { listOf(plain, short, long).all { name(it).label.width > 0 } }

        assertEquals("whole names: the short in-play one's badge 5 past it, the other without one", listOf(0, 0, null, 5f),
            listOf(cut(plain), cut(short), findInTree<LiveBadgeItem>(plain), findInTree<LiveBadgeItem>(short)!!.x - name(short).x - name(short).width))
        val badge = findInTree<LiveBadgeItem>(long)!!
        assertTrue("the long name cut, its badge after it in the row", cut(long)!! > 0 && badge.x == name(long).x + name(long).width && badge.x + badge.width <= long.width)
    }

    /**
     * Gives olek's Lakers v Celtics alert the sport's page and adds an in-play alert on the stand-in's in-play event 102 (soccer,
     * classification 1), opens his alerts and touches the one of [subscriber]: answers the pages the navigation is told of.
     */
    private fun pagesOpenedByOleksAlert(subscriber: Long): List<String> {
        server = restartStandInServerWith(server, folder, "users.txt") { it.replace("text=Lakers v Celtics", "text=Lakers v Celtics|pageData=#AS#B18#\n" +
            "alert|user=olek|classification=1|name=Soccer|subscriber=7204|text=Westbrook Athletic v Southgate Town|isInPlay=true|pageData=#IP#EV102C1") }
        val alert = openAlerts("olek", 2).single { it.subscription!!.subscriberId == subscriber }
        return pagesNavigatedBy { touch(alert) }
    }

    @Test
    fun aFingerOnAnInPlayAlertClosesTheMenuAndOpensItsEventFoundInTheInPlayOverview() {
        // the event's place in the in-play overview (OVInPlay_<language>_<zone>) names the card's topic
        assertEquals(listOf("#IP#EV102C1+OC;IT=OVE102;"), pagesOpenedByOleksAlert(7204))
        // the page is told of before the menu's popup has finished going
        idleMainUntil { PopupManager.getTopPopup() == null }
        assertNull(PopupManager.getTopPopup())
    }

    @Test
    fun aFingerOnAnAlertNotInPlayHandsItsPageOn() {
        assertEquals(listOf("#AS#B18#"), pagesOpenedByOleksAlert(7201))
    }

    @Test
    fun theOffersTabShowsTheUsersOffersAndOneIsActivated() {
        val menu = openMenuAt("olek", "offers")
        fun offers() = allInTree(menu, OfferItemView::class.java)
        idleMainUntil { offers().size == 2 && offers().all { it.titleContainer.tapHandler != null } }
        fun status(id: String) = GlobalState.store.findStem(MembersMenuTopic.OFFERSTOPIC.topicValue)?.getChildren()
            ?.first { it.stemData.getString(ComponentRegistry.offerIdKey()) == id }?.stemData?.getString(ComponentRegistry.statusKey())
        // olek's offers of users.txt, both paused
        assertEquals(listOf("5301", "5302"), offers().map { it.stem!!.stemData.getString(ComponentRegistry.offerIdKey()) })

        tap(offers()[0].titleContainer)
        // the offers asked again, the open tab's cards hold them
        fun shown(id: String) = offers().firstOrNull { it.stem?.stemData?.getString(ComponentRegistry.offerIdKey()) == id }?.stem?.stemData?.getString(ComponentRegistry.statusKey())
        idleMainUntil { shown("5301") == "1" }

        assertEquals(listOf("{\"productId\":\"5301\"}"), server.received("/offersapi/activate/v2/"))
        assertEquals(listOf("1", "2"), listOf(shown("5301"), shown("5302")))
        // and their status controls show it: the active one's art differs from the paused one's
        val (active, paused) = offers().map { findInTree<StatusIconView>(it)!! }
        assertTrue(active.height > 0 && active.skin != paused.skin)
    }

    @Test
    fun referAFriendAmongTheOffersSharesTheUsersCode() {
        val menu = openMenuAt("mira", "offers")
        fun share() = findInTree<ReferAFriendView>(menu)?.let { findInTree<ReferFriendItem>(it) }
        idleMainUntil { share()?.tapHandler != null && ReferFriendItem::class.java.getDeclaredField("shareContent").apply { isAccessible = true }.get(share()) != null }
        tap(share()!!)
        // the share sheet opens 0.3 s after the tap
        var chooser: Intent? = null
        idleMainUntil { chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER }; chooser != null }

        val send = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Sign up with my referral code MIRAFRIENDS", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun eachListOpensWithTheOptionInForceMarkedAndAPickMarksItAlone() {
        val main = passStartupGate(startMainActivity().get())
        fun names(options: List<StemTextView>) = options.map { it.stem!!.stemData.getString(ComponentRegistry.name) }
        // mira picks each list's last option and finds it marked at her next login; olek, who never chose, finds the first (the defaults)
        for ((user, inForce) in listOf("mira" to 0, "mira" to 1, "olek" to 0)) {
            val menu = openMenuAt(user, "settings", main)
            for ((row, title) in allInTree(menu, PreferenceSelectorView::class.java).zip(listOf("Odds format", "Language", "Time zone", "Inactivity limit"))) {
                val options = openList(menu, row)
                fun header() = findInTree<MembersMenuView4.HeaderTextView>(row.popup!!)!!.text.toString()
                idleMainUntil { header().isNotEmpty() }
                assertEquals("$user's list's title", title, header())
                fun marked() = names(options.filter { it.defaultSelected })
                assertEquals("$user's list of ${names(options)}", names(options).subList(inForce, inForce + 1), marked())
                if (user == "mira" && inForce == 0) touch(options.last()).also { assertEquals(names(options).takeLast(1), marked()) } else pressBack(main)
                idleMainUntil { row.popup?.superview == null }
                assertFalse(PopupManager.isPopupShown(row.popup!!))
            }
            logOutThroughTheMenu(main, menu)
        }
    }

    @Test
    fun aPickedOptionShowsItsTickWhileTheListIsUp() {
        val menu = openMenuAt("olek", "settings")
        val option = openList(menu, allInTree(menu, PreferenceSelectorView::class.java)[0]).last()
        touch(option)
        // the tick's wipe takes half a second; the list goes two seconds after the pick
        val end = System.currentTimeMillis() + 1000
        idleMainUntil { System.currentTimeMillis() > end }
        val look = Bitmap.createBitmap(option.getWidth(), option.getHeight(), Bitmap.Config.ARGB_8888).also { option.draw(Canvas(it)) }
        // the tick stands 30 in from the option's right; there its strokes show on the picked option's fill
        val fill = look.getPixel(look.width - 4, look.height / 2)
        val tick = (look.width * 256 / 300 until look.width * 290 / 300).flatMap { x -> (2 until look.height - 3).map { y -> look.getPixel(x, y) } }
        assertTrue("the tick shows", tick.any { it != fill })
    }

    @Test
    fun eachListsCloseTakesItAwayAndNothingComesUpAfterLogout() {
        val main = passStartupGate(startMainActivity().get())
        val menu = openMenuAt("olek", "settings", main)
        for (row in allInTree(menu, PreferenceSelectorView::class.java).take(4)) {
            openList(menu, row)
            touch(findInTree<MembersMenuView4.CloseButton>(row.popup!!)!!)
            idleMainUntil { row.popup?.superview == null }
            assertFalse("the × took the list away", PopupManager.isPopupShown(row.popup!!))
        }
        logOutThroughTheMenu(main, menu)
        // a second for a list left queued to come up over the logged-out home screen
        val end = System.currentTimeMillis() + 1000
        idleMainUntil { PopupManager.getTopPopup() is MembersMenuView4 || System.currentTimeMillis() > end }
        assertFalse(PopupManager.getTopPopup() is MembersMenuView4)
    }
}
