package com.calbeza.quickdepositmodule

import android.app.Activity
import android.os.Looper
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.MessageType
import com.calbeza.gen6.net.StreamMessage
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.util.CurrencyFormatter
import com.calbeza.gen6.util.UserBalanceStore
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
import testsupport.idleMainUntil
import testsupport.startStandInServer

/** The quick deposit panel's balance, bonus expiry and win/loss views of a logged-in user. */
@RunWith(RobolectricTestRunner::class)
class BalanceViewsTest {

    private lateinit var server: StubServer
    private lateinit var root: ComponentView

    @Before
    fun start() {
        server = startStandInServer()
        // The login and the scaling metrics are set before any view is created.
        logInDemo(server)
        UiState.setScalingMetrics(1080, 1920, 0f, 0f, 0f, 0f)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        root = ComponentView(activity)
        activity.setContentView(root)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun aBalancePushShowsTheBalanceAndFetchesTheBonusExpiry() {
        val balance = BalanceView(root.context)
        val bonus = BonusExpiryView(root.context)
        val expiries = mutableListOf<BonusExpiryTime?>()
        bonus.addDelegate(object : BonusExpiryListener {
            override fun onBonusExpiryUpdated(bonusExpiryTime: BonusExpiryTime?) { expiries += bonusExpiryTime }
        })
        root.addChild(balance)
        root.addChild(bonus)
        // Idling lets the views attach before the balance push arrives.
        shadowOf(Looper.getMainLooper()).idle()

        // the private balance push of the session
        (GlobalState.user.balanceModel as UserBalanceStore).onMessageSent(
            StreamMessage(MessageType.CLIENT_SEND, "S_BAL2", """{"tb":"110.00","bcb":"0.00"}""".toByteArray()))
        idleMainUntil { expiries.isNotEmpty() }

        // Child 1 of BalanceView is the amount text, which shows the pushed "tb" value of 110.00.
        assertTrue((balance.getChildAt(1) as AutosizeTextView).text.toString().contains("110.00"))
        // One push leads to exactly one expiry request.
        assertEquals(1, server.received("/balancedataapi/getexpiryinfo").size)
        // The delegate is called once, with an expiry of two empty strings built from the server's
        // response.
        assertEquals(listOf(BonusExpiryTime("", "")), expiries)
    }

    @Test
    fun winLossShowsTheServersFigure() {
        val winLoss = WinLossBalanceView(root.context)
        root.addChild(winLoss)
        // The view is added as a delegate before refresh, so the fetched figure reaches it.
        WinLossManager.instance().addDelegate(winLoss)
        WinLossManager.instance().refresh()
        idleMainUntil { winLoss.subtext.text.toString().isNotEmpty() }

        val shown = winLoss.subtext.text.toString()
        // The server's figure is shown as a negative amount containing 12.50.
        assertTrue(shown, shown.startsWith("-") && shown.contains("12.50"))
    }

    @Test
    fun aBalanceOfACommaDecimalCurrencyIsShown() {
        val user = GlobalState.user
        // These are process-wide settings, so they are saved first and restored in finally to keep
        // later tests on the original format.
        val decimalSeparator = user.currencyDecimalSeparator
        val groupingSeparator = CurrencyFormatter.getGroupingSeparator()
        val singularUnit = CurrencyFormatter.getSingularUnit()
        val placeholder = CurrencyFormatter.getEmptyPlaceholder()
        // a euro account: "95,00 €"
        user.setCurrencyDecimalSeparator(',')
        CurrencyFormatter.setGroupingSeparator(".")
        CurrencyFormatter.setSingularUnit("€")
        CurrencyFormatter.setEmptyPlaceholder("€")
        try {
            val balance = BalanceView(root.context)
            root.addChild(balance)
            shadowOf(Looper.getMainLooper()).idle()

            (GlobalState.user.balanceModel as UserBalanceStore).onMessageSent(
                StreamMessage(MessageType.CLIENT_SEND, "S_BAL2", """{"tb":"95.00","bcb":"0.00"}""".toByteArray()))
            val amount = balance.getChildAt(1) as AutosizeTextView
            // Worked example: the pushed "95.00" is shown with a comma decimal separator, as
            // "95,00".
            idleMainUntil { amount.text.toString().contains("95,00") }

            assertTrue(amount.text.toString(), amount.text.toString().contains("95,00"))
        } finally {
            // The saved separator is written back into its field by reflection rather than through
            // setCurrencyDecimalSeparator.
            user.javaClass.getDeclaredField("currencyDecimalSeparator").apply { isAccessible = true }.set(user, decimalSeparator)
            CurrencyFormatter.setGroupingSeparator(groupingSeparator)
            CurrencyFormatter.setSingularUnit(singularUnit)
            CurrencyFormatter.setEmptyPlaceholder(placeholder)
        }
    }
}
