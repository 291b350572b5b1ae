/*
 * Checks that a team-kits config posted through a BridgedWebView's message handlers reaches
 * TeamKitsManager, and that a kit image name is trimmed before it is fetched. The first test swaps
 * in RecordingLogger as the global logger, clears any earlier config, registers the bridge and
 * then posts through post(). That helper idles the main looper so that the handler's work is done
 * before the asserts run. The second test points the config at a stub server and resets the config
 * in finally.
 */
package com.calbeza.teamkitslib

import android.os.Looper
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.JsMessageType
import logging.EntryType
import logging.LogLevel
import logging.LogRecord
import logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.idleMainUntil
import testsupport.startStandInServer

/** The page hands the team-kits config to the web view's message bridge; the kit rules read it. */
@RunWith(RobolectricTestRunner::class)
class TeamKitsConfigTest {

    /**
     * RecordingLogger adds the message of each ERROR entry here; it is cleared before the empty
     * post so that only that post's errors are checked.
     */
    private val errors = mutableListOf<String>()

    private fun post(webView: BridgedWebView, json: String) {
        webView.messageHandlers.postMessage(JsMessageType.TeamKitsConfig.getMessageName(), json)
        // Running any work the handler queued on the main looper lets the caller assert right
        // after post returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun configFromThePageDecidesKitsAndLogos() {
        GlobalState.logger = RecordingLogger(errors)
        // The config lives in TeamKitsManager across tests in this JVM, so it is cleared first;
        // isConfigLoaded then reflects only this test's post.
        TeamKitsManager.updateConfig(null)
        val webView = BridgedWebView(RuntimeEnvironment.getApplication())
        TeamKitsManager.registerWebBridge(webView)

        // Classification 17 is marked disabled, while 1 and 18 get the logo flags true and false,
        // which the asserts below read back.
        post(webView, """{"disabledClassifications":{"17":true},"allowedLogoClassifications":{"1":true,"18":false}}""")

        assertTrue(TeamKitsManager.isConfigLoaded())
        assertTrue(TeamKitsManager.isClassificationEnabled("1"))
        assertFalse(TeamKitsManager.isClassificationEnabled("17"))
        assertTrue(TeamKitsManager.isLogoAllowed("1"))
        assertFalse(TeamKitsManager.isLogoAllowed("18"))
        // no logo map for soccer, so no logo view
        assertEquals(null, TeamKitsManager.createTeamLogoView(RuntimeEnvironment.getApplication(), "1", "T9"))

        // an empty message is logged and the config stays as it was
        errors.clear()
        post(webView, "")
        // The check is on the exact logged text, so changing that message breaks this test.
        assertTrue("Unable to parse team kit config from SportsUI" in errors)
        assertFalse(TeamKitsManager.isClassificationEnabled("17"))
    }

    @Test
    fun aKitImageWithSpacesAroundItsNameIsFetchedByThatName() {
        val server = startStandInServer()
        try {
            // Only the first argument is set, the kit image base URL on the stub server, so the
            // request path below is that base plus the name.
            TeamKitsManager.updateConfig(TeamKitsConfig("${server.baseUrl()}/kits/", null, null, null, null, null, null, null, null, null))

            // The name is padded with spaces, and the request is then expected at /kits/home.svg.
            TeamKitsManager.createKitView(RuntimeEnvironment.getApplication(), "1", " home.svg ", null, null)

            idleMainUntil { server.received("/kits/home.svg").isNotEmpty() }
            assertEquals(1, server.received("/kits/home.svg").size)
        } finally {
            server.stop()
            // This stops the stub server's URL from leaking into later tests.
            TeamKitsManager.updateConfig(null)
        }
    }

    /**
     * A logger that keeps only the messages of ERROR entries; every query member returns empty or
     * null.
     */
    private class RecordingLogger(val errors: MutableList<String>) : Logger {
        override fun getRecords(): List<LogRecord> = emptyList()
        override fun getLogsForGroup(group: EntryType): List<String>? = null
        override fun setLevel(logLevel: LogLevel) {}
        override fun parseLevel(logLevelString: String): LogLevel? = null
        override fun log(message: String, level: LogLevel, metaData: Map<String, String>, errorType: String,
                         stackTrace: Array<StackTraceElement>?, entryType: EntryType?, throwable: Throwable?) {
            if (level == LogLevel.ERROR) errors.add(message)
        }
        override fun getLogsForLevel(logLevel: LogLevel): List<String>? = null
        override fun processLogQueue() {}
    }
}
