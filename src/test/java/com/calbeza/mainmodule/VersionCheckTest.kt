/*
 * Tests VersionChecker against a StubServer that is started before and stopped after each test, so
 * each test sees only its own requests. One test runs the start-up minimum-version check and waits
 * for the follow-up latest-version request. The other checks the static isOlderThan comparison on
 * pairs of version strings.
 */
package com.calbeza.mainmodule

import com.calbeza.sportsbook.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testsupport.idleMainUntil
import testsupport.startStandInServer
import testsupport.startMainActivity

/** The app version check from the program's start, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class VersionCheckTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = startStandInServer()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun currentVersionPassesTheMinimumAndLatestVersionChecks() {
        val activity = startMainActivity().get()
        // As on a device the app was installed from (here: no store), which the version check reads
        shadowOf(activity.packageManager).setInstallSourceInfo(activity.packageName, null, null)
        val told = mutableListOf<String>()
        val checker = VersionChecker(activity, object : NativeUpdateListener {
            override fun onVersionChanged(version: String) { told.add("version $version") }
            override fun onTypeChanged(type: PlatformType) { told.add("type $type") }
        })
        // Waits for the latest-version request, not the minimum-version one, so that by the
        // asserts exactly one minimum-version request must already have been made.
        checker.checkMinVersions()
        idleMainUntil { server.received("/appconfigapi/gen6/android/1/latestversion/").isNotEmpty() }
        assertEquals(1, server.received("/appconfigapi/gen6/android/1/minversions/").size)
        // No listener call and a hidden update dialog mean neither check judged the installed
        // version too old.
        assertTrue(told.isEmpty())
        assertFalse(checker.updateDialog.isShown)
    }

    @Test
    fun versionsCompareSegmentBySegment() {
        assertTrue(VersionChecker.isOlderThan("8.0.44.00-row", "8.0.45"))
        assertTrue(VersionChecker.isOlderThan("8.0.44", "\"8.1.0.00\""))
        // Equal numeric segments give false, even with the -row suffix on the left.
        assertFalse(VersionChecker.isOlderThan("8.0.44.00-row", "8.0.44.00"))
        // The first segment decides here, 9 > 8, so the longer right side's 99 segments never
        // count.
        assertFalse(VersionChecker.isOlderThan("9.0", "8.9.99.99"))
    }
}
