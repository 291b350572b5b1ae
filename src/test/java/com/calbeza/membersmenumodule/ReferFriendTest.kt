/*
 * Covers three members-menu views: the refer-a-friend row, the footer balance text and the footer
 * progress bar. The share test gives the row a stem with a referral code and waits until its
 * private shareContent is filled. It then taps the row, moves the main looper past the delay, and
 * reads the chooser intent the activity started. The other two tests use no server: one checks
 * that a stem update reaches the balance text, the other that the bar's fill width follows its
 * width and progress.
 */
package com.calbeza.membersmenumodule

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.widget.FrameLayout
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.Tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.idleMainUntil
import testsupport.logInAtStandInServer
import testsupport.startStandInServer
import java.time.Duration

/** Refer a friend: the share row asks the server for the member's share text and hands it to the system's share sheet. */
@RunWith(RobolectricTestRunner::class)
class ReferFriendTest {

    // a frame left pending would hold up the views of the next test
    @After
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun shareRowSharesTheMembersReferralText() {
        val server = startStandInServer()
        try {
            logInAtStandInServer(server)
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val root = FrameLayout(activity)
            activity.setContentView(root)
            // The stem carries only the referral code under ComponentRegistry.code, and the
            // expected share text ends with that code.
            val row = ReferFriendItem(activity).apply { stem = TopicStem().also { it.stemData.putString(ComponentRegistry.code, "DEMOREFER123") } }
            root.addView(row)
            // shareContent is private, so reflection reads it. A non-null value means the content
            // is ready before the tap.
            val shareContent = ReferFriendItem::class.java.getDeclaredField("shareContent").apply { isAccessible = true }
            idleMainUntil { row.tapHandler != null && shareContent.get(row) != null }

            row.tapHandler!!(Tap(Point2(1f, 1f), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0)))
            // the share sheet opens 0.3 s after the tap
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
            // Under Robolectric the started intent is recorded here rather than opened.
            val chooser = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // The chooser carries the SEND intent as EXTRA_INTENT, and the text to share is its
            // EXTRA_TEXT.
            val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals("Sign up with my referral code DEMOREFER123", send.getStringExtra(Intent.EXTRA_TEXT))
        } finally {
            server.stop()
        }
    }

    @Test
    fun footerBalanceFollowsABalanceUpdate() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = ComponentView(activity)
        activity.setContentView(root)
        // The stem holds "10.00" before the view is bound to it, so the first render shows that
        // amount.
        val stem = TopicStem().also { it.stemData.putString(ComponentRegistry.AttributeKey.balanceKey(), "10.00") }
        val balance = BalanceTextView(activity).apply { this.stem = stem }
        root.addChild(balance)
        // While the view has no child, the cast yields null and toString gives "null", so the wait
        // keeps going.
        val amount = { (balance.getChildAt(0) as AutosizeTextView?)?.text.toString() }
        idleMainUntil { amount().contains("10.00") }
        // The view becomes the stem's delegate only after its first render. The later updateData
        // must therefore reach it through this delegate link.
        stem.addDelegate(balance)

        // The update block carries only the balance key, set to "25.00".
        stem.updateData(AttributeBlock().also { it.putString(ComponentRegistry.AttributeKey.balanceKey(), "25.00") })
        idleMainUntil { amount().contains("25.00") }

        assertTrue(amount(), amount().contains("25.00"))
    }

    @Test
    fun footerProgressBarFillsByTheNewValues() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = ComponentView(activity)
        activity.setContentView(root)
        val bar = ProgressFillView(activity)
        root.addChild(bar)
        // The fill is the bar's single child and appears after the bar is attached.
        idleMainUntil { bar.childCount == 1 }

        // 9 of 20 over 200 wide, then full
        bar.width = 200f
        // The assertions give fill = width × progress / 20. That is 200 × 9 / 20 = 90 here, and
        // with progress 20 the fill covers the full 200.
        assertEquals(90f, (bar.getChildAt(0) as ComponentView).width)
        // Setting progress resizes the fill at once, with no idling before the assertion.
        bar.progress = 20.0
        assertEquals(200f, (bar.getChildAt(0) as ComponentView).width)
    }
}
