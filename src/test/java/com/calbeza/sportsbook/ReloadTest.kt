package com.calbeza.sportsbook

import android.os.Looper
import app.cardstack.CardStackRefreshView
import app.loadingbar.LoadingBarPresenter
import com.calbeza.mainmodule.MainModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testsupport.idleMainUntil
import testsupport.startStandInServer
import java.time.Duration
import testsupport.passStartupGate
import testsupport.startMainActivity

/** App reload: the main module shows the refresh bar when a reload begins, and only one while it runs. */
@RunWith(RobolectricTestRunner::class)
class ReloadTest {

    private val server: StubServer = startStandInServer()

    @After
    fun stop() {
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }
        server.stop()
    }

    @Test
    fun reloadShowsOneRefreshBar() {
        // The main module becomes the loading bars' context when its services start, at the startup gate
        val main = passStartupGate(startMainActivity().get())
        assertSame(main, LoadingBarPresenter.instance.presentationContext)
        // the bar of a page that is still loading at start (pages here never report their end)
        LoadingBarPresenter.instance.dismissActiveBar()
        idleMainUntil { LoadingBarPresenter.instance.activeBar == null }

        main.onReloadBegin()
        val bar = LoadingBarPresenter.instance.activeBar
        assertTrue(bar is CardStackRefreshView)
        assertSame(main, (bar as CardStackRefreshView).delegate)

        // A second reload while the refresh bar is up starts nothing new
        main.onReloadBegin()
        assertSame(bar, LoadingBarPresenter.instance.activeBar)
        assertEquals(1, main.children.count { it is CardStackRefreshView })
    }
}
