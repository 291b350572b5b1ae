/*
 * Opens the offer terms popup for offer id 42 in a bare activity against a local server. It reads
 * back every AutosizeTextView text in the popup's view tree. The test waits until the server's
 * terms for that id appear, then checks them together with the fixed "Terms and conditions" text.
 */
package com.calbeza.membersmenumodule

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.calbeza.gen6.ui.AutosizeTextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testsupport.idleMainUntil
import testsupport.startStandInServer

/** An offer's terms popup asks the offers API for #TERMS-<offer id># and shows the terms text it gets. */
@RunWith(RobolectricTestRunner::class)
class OfferTermsTest {

    /**
     * Collects texts depth first. An AutosizeTextView gives its own text, skipping null, then its
     * children's. Other ViewGroups give only their children's, and any other view gives nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is AutosizeTextView -> listOfNotNull(view.text) + (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun termsOfTheOfferAreShown() {
        val server = startStandInServer()
        try {
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val root = FrameLayout(activity)
            activity.setContentView(root)
            val popup = OfferTermsPopup(activity).apply { offerId = "42" }
            root.addView(popup)
            idleMainUntil { "Offer 42: stand-in terms." in texts(popup) }

            // The whole list is the failure message, so a miss shows what was displayed instead.
            assertTrue(texts(popup).toString(), "Offer 42: stand-in terms." in texts(popup))
            assertTrue("Terms and conditions" in texts(popup))
        } finally {
            server.stop()
        }
    }
}
