package com.calbeza.mainmodule

import android.content.Context
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import com.calbeza.gen6.data.GlobalState
import com.calbeza.sportsbook.MainActivity
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testsupport.idleMainUntil
import testsupport.startStandInServer
import java.time.Duration

/** A tab test runs against the stand-in server; pending app frames run before it stops, so the next test starts clean. */
abstract class TabTest {
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = startStandInServer()
    }

    @After
    fun stopServer() {
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }
        server.stop()
    }
}

/** Starts the program, shows the tab [make] builds once the local site its pages load from is up, and waits for the tab's first page. */
fun <T : WebHistoryController> showTab(make: (Context) -> T): T {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idleMainUntil { GlobalState.store.port != null }
    val tab = make(activity)
    activity.addContentView(FrameLayout(activity).also { it.addView(tab) },
        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    idleMainUntil { shadowOf(tab.webView.webview).lastLoadedUrl != null }
    return tab
}
