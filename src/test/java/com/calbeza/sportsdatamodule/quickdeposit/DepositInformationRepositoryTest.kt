package com.calbeza.sportsdatamodule.quickdeposit

import com.calbeza.quickdepositmodule.logInDemo
import com.calbeza.sportsbook.App
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer
import testsupport.startStandInServer

/** The deposit information the app keeps for quick deposit, from the members' quick deposit information. */
@RunWith(RobolectricTestRunner::class)
class DepositInformationRepositoryTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = startStandInServer()
        logInDemo(server)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun theAppsRepositoryHoldsTheUsersCardAndMinimum() {
        // the repository App hands to the deposit views
        val repository = (RuntimeEnvironment.getApplication() as App).depositInformationRepository

        runBlocking { repository.submitGooglePay("0") }

        assertEquals(1, server.received("/quickdepositinformationapi/quickdepositinformation").size)
        assertTrue(server.received("/quickdepositinformationapi/quickdepositinformation")[0].contains("source=8"))
        assertEquals("4242", repository.platform)
        assertEquals(5.0, repository.minAmount, 0.0)
        assertEquals("3", repository.language)
        // a second ask within the minute is answered from what is held
        runBlocking { repository.submitGooglePay("0") }
        assertEquals(1, server.received("/quickdepositinformationapi/quickdepositinformation").size)
    }
}
