/*
 * Shares a page through ShareCardView, whose view is a LayoutView set as the activity's content,
 * under a config carrying the site's base URL. share is given page data and a title. Once the
 * looper clock has moved on, a chooser intent is started. Its inner send intent carries a PNG
 * through a file provider, together with the page's site address as text.
 */
package com.calbeza.sharemodule

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.cardconfig.ConnectionConfig
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SilentLogger
import com.calbeza.gen6.ui.LayoutView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.idleMainUntil
import java.net.URL
import java.time.Duration

/** Share a page card: a picture of the card goes to the chooser with the page's address on the site. */
@RunWith(RobolectricTestRunner::class)
class ShareCardViewTest {

    @Test
    fun aPageIsSharedAsAPictureWithItsSiteAddress() {
        GlobalState.logger = SilentLogger
        // The site URL here is the base of the shared text; the other arguments are empty or null.
        GlobalState.config = ConnectionConfig(null, URL("https://www.example.com"), "/api", arrayListOf(), arrayListOf())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val host = LayoutView(activity)
        activity.setContentView(host)
        val shareCard = ShareCardView(activity).also { it.view = host }

        shareCard.share("#AC#B1#C1#", "Team A v Team B")

        // the picture is taken a tenth of a second later, once the card is laid out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        var chooser: Intent? = null
        // nextStartedActivity takes the intent off the activity's queue, so the lambda keeps
        // assigning until one arrives.
        idleMainUntil { chooser = shadowOf(activity).nextStartedActivity; chooser != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        @Suppress("DEPRECATION")
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", send.type)
        // Page data #AC#B1#C1# becomes /#/AC/B1/C1/ after the site URL: each '#' separator after
        // the first turns into '/'.
        assertEquals("https://www.example.com/#/AC/B1/C1/", send.getStringExtra(Intent.EXTRA_TEXT))
        @Suppress("DEPRECATION")
        val picture = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The picture is served through the sportsbook file provider's authority, not as a plain
        // file address.
        assertEquals("com.calbeza.sportsbook.fileprovider", picture.authority)
        // single() requires exactly one file in the external cache, and its name must match the
        // URI's last segment.
        val saved = activity.externalCacheDir!!.listFiles()!!.single()
        assertEquals(saved.name, picture.lastPathSegment)
        assertTrue(saved.length() > 0)
    }
}
