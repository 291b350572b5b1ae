package com.calbeza.mainmodule

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.findInTree
import testsupport.finishPageLoad
import testsupport.idleMainUntil
import testsupport.logInThroughTheHeader
import testsupport.passStartupGate
import testsupport.standInDataCopy
import testsupport.startMainActivity
import testsupport.startStandInServer
import java.io.File

/** The end of a logged-in session (its page's TIME_LEFT) reloads the program once and no more; so does the end of the next login's session. */
@RunWith(RobolectricTestRunner::class)
class SessionEndTest : TabTest() {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun anEndedSessionReloadsTheProgramOnceAndSoDoesTheNextLoginsEnd() {
        // a user of our own, whose sessions at the stand-in last 10 s from the login
        val data = standInDataCopy(folder)
        File(data, "server.properties").apply { writeText(readText().replace("sessionSeconds=3600", "sessionSeconds=10")) }
        File(data, "users.txt").appendText("user|name=wren|password=wren-pass-1|balance=8.40|currency=GBP|uqid=u-wren|authenticationMethods=\"Standard\"\n")
        server.stop()
        server = startStandInServer(data.toPath())
        val main = passStartupGate(startMainActivity().get())
        val home = findInTree<HomeCard>(main)!!
        val page = shadowOf(home.webView.webview)
        // the home page's load ends as a device's does, and the page runs its script
        for (login in 1..2) {
            val start = System.currentTimeMillis()
            logInThroughTheHeader(main, "wren", "wren-pass-1")
            // the session's end (its page's TIME_LEFT) reloads the program 2 s later
            val reloads = page.reloadInvocations
            idleMainUntil { page.reloadInvocations > reloads }
            val seconds = (System.currentTimeMillis() - start) / 1000
            val reloaded = page.reloadInvocations - reloads
            finishPageLoad(home)
            // and asks no further reload, each page load finished
            val end = System.currentTimeMillis() + 4000
            var more = 0
            while (System.currentTimeMillis() < end) {
                idleMainUntil { true }
                if (page.reloadInvocations > reloads + reloaded + more) { more++; finishPageLoad(home) }
            }
            assertEquals("login $login: one reload", 1, reloaded)
            assertTrue("login $login: no reload before the session's end (it came after $seconds s)", seconds >= 10)
            assertEquals("login $login: no further reload", 0, more)
        }
    }
}
