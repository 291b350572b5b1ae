package com.calbeza.mainmodule

import android.os.Looper
import com.calbeza.gen6.navigation.NavigationTab
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testsupport.findInTree
import testsupport.idleMainUntil
import testsupport.passStartupGate
import testsupport.startStandInServer
import java.time.Duration
import testsupport.startMainActivity

/** A tab test runs against the stand-in server; pending app frames run before it stops, so the next test starts clean. */
abstract class TabTest {
    protected lateinit var server: StubServer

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

/** Starts the program through its startup gate, runs [before], then picks [tab] as a tap on the tab bar does, and waits for the tab's first page. */
inline fun <reified T : WebHistoryController> showTab(tab: NavigationTab, before: () -> Unit = {}): T {
    val main = passStartupGate(startMainActivity().get())
    before()
    main.onTabChangedFromBack(tab, false)
    idleMainUntil { findInTree<T>(main)?.let { shadowOf(it.webView.webview).lastLoadedUrl != null } == true }
    return findInTree<T>(main)!!
}
