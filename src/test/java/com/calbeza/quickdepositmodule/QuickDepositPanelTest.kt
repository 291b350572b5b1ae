package com.calbeza.quickdepositmodule

import com.calbeza.applicationpreferences.HintPreferences
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.TextFieldView
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.headermodule.LoggedInView
import com.calbeza.loginmodule.SessionManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import testsupport.assertReadable
import testsupport.findInTree
import testsupport.idleMainUntil
import testsupport.logInThroughTheHeader
import testsupport.passStartupGate
import testsupport.pressBack
import testsupport.restartStandInServerWith
import testsupport.startMainActivity
import testsupport.startStandInServer
import testsupport.tap
import testsupport.textsInTree

/** The quick deposit panel that the header's Deposit opens, from the program's start, for users logged in through the header's form. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // texts measured as a device measures them
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the refusals' test last: the programs it starts leave their user's balance behind
class QuickDepositPanelTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = startStandInServer()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun eachUsersPanelShowsTheirWithdrawableAmountAndBetCredits() {
        UserPreferences.getAdditionalPref<HintPreferences>().tourHintEnabled = false
        val activity = startMainActivity().get()
        val main = passStartupGate(activity)
        val (expiryInfo, betCreditsExpiry) = listOf("/balancedataapi/getexpiryinfo", "/balancedataapi/getbetcreditsexpiryv2")
        // olek can withdraw 12.50 of 20.00 and has 2.50 in bet credits, which expire; mira can withdraw 60.00 of 75.00 and has none
        for ((user, withdrawable, betCredits) in listOf(Triple("olek", "£12.50", "£2.50"), Triple("mira", "£60.00", "£0.00"))) {
            // the expiry info and the bet credits' expiry answer when let go, in that order
            listOf(expiryInfo, betCreditsExpiry).forEach(server::hold)
            logInThroughTheHeader(main, user, "$user-pass-1")
            idleMainUntil { findInTree<LoggedInView>(main)?.subviews?.any { it is AttributedTextField } == true }
            tap(findInTree<LoggedInView>(main)!!.subviews.single { it is AttributedTextField } as ComponentView)
            idleMainUntil { PopupManager.getTopPopup() is QuickDepositView }
            val panel = PopupManager.getTopPopup() as QuickDepositView
            // each row's amount under its heading
            val shown = { textsInTree(panel).let { listOf(it[it.indexOf("Withdrawable") + 1], it[it.indexOf("Bet Credits") + 1]) } }
            val betCreditsRow = { textsInTree(findInTree<BetCreditsExpiryView>(panel)!!) }
            idleMainUntil { shown() == listOf(withdrawable, betCredits) }
            server.release(expiryInfo)
            // the expiry info taken in: the row drops its (empty) expiry line while no expiry is known
            idleMainUntil { betCreditsRow().size == 2 }
            server.release(betCreditsExpiry)
            // "Expires <date> <time>" under olek's bet credits alone
            val expires = if (user == "olek") listOf("Expires") else listOf()
            idleMainUntil { betCreditsRow().drop(2).map { it.substringBefore(' ') } == expires }

            assertEquals(listOf(withdrawable, betCredits), shown())
            // the amounts read on the panel's ground, and Deposit on the header's once the panel has gone
            assertReadable(findInTree<QuickDepositMessageView>(panel)!!.subtext.label)
            assertEquals(expires, betCreditsRow().drop(2).map { it.substringBefore(' ') })
            // the bet credits' expiry, asked for by the user with bet credits alone
            assertEquals(1, server.received(betCreditsExpiry).size)
            activity.onBackPressedDispatcher.onBackPressed()
            idleMainUntil { !PopupManager.isPopupShown(panel) }
            assertReadable((findInTree<LoggedInView>(main)!!.subviews.single { it is AttributedTextField } as AttributedTextField).label)
            SessionManager.instance.logout()
            idleMainUntil { findInTree<LoggedInView>(main) == null }
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun theFirstRefusalInARunAndTheMessageAfterTheBarsTapShowTheirWholeText() {
        // mira may deposit 90.00 GBP net, demo 500.00 GBP
        server = restartStandInServerWith(server, folder, "users.txt") { it.replace("name=mira|", "name=mira|netDepositLimit=90.00|") }
        UserPreferences.getAdditionalPref<HintPreferences>().tourHintEnabled = false
        val main = passStartupGate(startMainActivity().get())
        for ((user, limit) in listOf("mira" to "90.00 GBP", "demo" to "500.00 GBP")) {
            // 600 refused (the run's first refusal for mira), then the bar that the refusal made of the button tapped
            logInThroughTheHeader(main, user, "$user-pass-1")
            idleMainUntil { findInTree<LoggedInView>(main)?.subviews?.any { it is AttributedTextField } == true }
            tap(findInTree<LoggedInView>(main)!!.subviews.single { it is AttributedTextField } as ComponentView)
            idleMainUntil { (PopupManager.getTopPopup() as? QuickDepositView)?.y == 0f }
            val panel = PopupManager.getTopPopup() as QuickDepositView
            findInTree<TextFieldView>(panel)!!.text = "600"
            findInTree<CvvInputField>(panel)!!.text = "123"
            for (message in listOf("This deposit would take you over your net deposit limit of $limit", "This deposit would take you over your net deposit limit")) {
                tap(findInTree<QuickDepositView3>(panel)!!)
                // the error panel's last label, all its lines within its height
                val label = { (findInTree<QuickDepositRowLayout>(panel)?.subviews?.lastOrNull() as? AttributedTextField)?.label?.takeIf { it.text.toString() == message } }
                val whole = { label()?.layout?.let { it.getLineBottom(it.lineCount - 1) <= label()!!.height } == true }
                idleMainUntil(whole)
                assertTrue("${label()?.layout?.lineCount} lines in ${label()?.width}x${label()?.height}", whole())
            }
            pressBack(panel)
            idleMainUntil { !PopupManager.isPopupShown(panel) }
            SessionManager.instance.logout()
            idleMainUntil { findInTree<LoggedInView>(main) == null }
        }
    }
}
