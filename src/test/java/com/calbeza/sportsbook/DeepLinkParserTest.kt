/*
 * Checks how DeepLinkParser.parse turns an intent into a RouteResult. A "link" extra gives
 * NOTIFICATION with that link. A VIEW URI with an instantbet query gives INSTANT_BET, and any
 * other VIEW URI gives NORMAL_LINK with the URI string. An empty intent gives NORMAL.
 */
package com.calbeza.sportsbook

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** How a launch intent is routed: a push notification's link, an instant-bet link, a plain link. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkParserTest {

    @Test
    fun notificationLinkOpensThatPage() {
        // The link extra is carried into the result unchanged.
        val intent = Intent().putExtra("link", "http://127.0.0.1:8765/#/IP/")
        assertEquals(RouteResult(LaunchType.NOTIFICATION, "http://127.0.0.1:8765/#/IP/"), DeepLinkParser.parse(intent, false))
    }

    @Test
    fun linksAreRoutedByWhatTheyAsk() {
        val instantBet = Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8765/?instantbet=1"))
        assertEquals(LaunchType.INSTANT_BET, DeepLinkParser.parse(instantBet, false).launchType)
        val plain = Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8765/sb/#/HO/"))
        assertEquals(RouteResult(LaunchType.NORMAL_LINK, "http://127.0.0.1:8765/sb/#/HO/"), DeepLinkParser.parse(plain, true))
        // An empty intent gives a RouteResult that carries only its launch type.
        assertEquals(RouteResult(LaunchType.NORMAL), DeepLinkParser.parse(Intent(), false))
    }
}
