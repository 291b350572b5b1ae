/*
 * Drives NetworkMonitor through the ConnectivityManager.NetworkCallback that App registered at
 * start, which is found through Robolectric's connectivity shadow. ConnectivityStatusMonitor is
 * driven through its task monitor. A listener added in each test records every ConnectivityState
 * it is told. The network tests call the callback's onAvailable and onLost directly with shadow
 * networks and idle the main looper before reading NetworkMonitor.isConnected.
 */
package com.calbeza.sportsbook

import android.net.ConnectivityManager
import android.os.Looper
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SilentLogger
import com.calbeza.gen6.net.monitoring.ConnectivityListener
import com.calbeza.gen6.net.monitoring.ConnectivityListener2
import com.calbeza.gen6.net.monitoring.ConnectivityState
import com.calbeza.gen6.net.monitoring.ConnectivityStatusMonitor
import com.calbeza.gen6.net.monitoring.NetworkMonitor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

/** The services App starts with the program: the network monitor follows the device's connection and tells its listeners, as the connectivity monitor tells its own of failed and good data tasks. */
@RunWith(RobolectricTestRunner::class)
class BackgroundServicesTest {

    /** The network callback that App's start registered with the device; [told] gets what the monitor tells its listeners. */
    private fun networkMonitorTelling(told: MutableList<ConnectivityState>): ConnectivityManager.NetworkCallback {
        // Set before the monitor is used so its logging goes nowhere.
        GlobalState.logger = SilentLogger
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        NetworkMonitor.addDelegate(object : ConnectivityListener2 {
            override fun onConnectivityStateChanged(connectivityState: ConnectivityState) { told.add(connectivityState) }
        })
        // Picks the one registered callback whose class is nested in NetworkMonitor, whose name
        // starts with "NetworkMonitor$". single() throws if there are none or more than one.
        return shadowOf(connectivity).networkCallbacks.single { it.javaClass.name.startsWith(NetworkMonitor::class.java.name + "$") }
    }

    @Test
    fun theNetworkMonitorStartedWithTheAppFollowsTheConnection() {
        val told = ArrayList<ConnectivityState>()
        val monitor = networkMonitorTelling(told)
        // The id only has to differ from those of other networks, so that the monitor treats them
        // as separate networks.
        val wifi = ShadowNetwork.newInstance(7)

        monitor.onAvailable(wifi)
        // Runs the work posted to the main thread before isConnected is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(NetworkMonitor.isConnected())

        monitor.onLost(wifi)
        assertFalse(NetworkMonitor.isConnected())
        // Exactly one connected and then one disconnected, in that order.
        assertEquals(listOf(ConnectivityState.connected, ConnectivityState.disconnected), told)
    }

    @Test
    fun losingWifiWhileCellularStaysUpTellsNoListenerOfADisconnection() {
        val told = ArrayList<ConnectivityState>()
        val monitor = networkMonitorTelling(told)
        val wifi = ShadowNetwork.newInstance(8)
        val cellular = ShadowNetwork.newInstance(9)
        monitor.onAvailable(wifi)
        // Two networks are up at once before one of them is lost.
        monitor.onAvailable(cellular)

        monitor.onLost(wifi)
        shadowOf(Looper.getMainLooper()).idle()
        // State and told events are snapshotted before cellular is lost, because that later loss
        // may legitimately report a disconnection; only the snapshot is asserted.
        val stillConnected = NetworkMonitor.isConnected()
        val toldThen = told.toList()
        monitor.onLost(cellular)
        assertTrue(stillConnected)
        // The recorded states are used as the failure message.
        assertFalse(toldThen.toString(), ConnectivityState.disconnected in toldThen)
    }

    @Test
    fun aFailedDataTaskTellsTheConnectivityListenersTheConnectionIsLost() {
        GlobalState.logger = SilentLogger
        val told = ArrayList<ConnectivityState>()
        ConnectivityStatusMonitor.getInstance().addDelegate(object : ConnectivityListener {
            override fun onStateChanged(state: ConnectivityState) { told.add(state) }
        })
        val tasks = ConnectivityStatusMonitor.getInstance().taskMonitor

        // A task result carrying an error reports disconnected, and one without reports connected,
        // in the order the results arrive.
        tasks.onTaskResult(null, Error("network lost"))
        tasks.onTaskResult(null)
        assertEquals(listOf(ConnectivityState.disconnected, ConnectivityState.connected), told)
    }
}
