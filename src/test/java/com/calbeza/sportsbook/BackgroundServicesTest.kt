package com.calbeza.sportsbook

import android.net.ConnectivityManager
import android.os.Looper
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SilentLogger
import com.calbeza.gen6.net.monitoring.ConnectivityListener2
import com.calbeza.gen6.net.monitoring.ConnectivityState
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

/** The services App starts with the program: the network monitor follows the device's connection and tells its listeners. */
@RunWith(RobolectricTestRunner::class)
class BackgroundServicesTest {

    @Test
    fun theNetworkMonitorStartedWithTheAppFollowsTheConnection() {
        GlobalState.logger = SilentLogger
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        // registered with the device by App's start
        val monitor = shadowOf(connectivity).networkCallbacks.single { it.javaClass.name.startsWith(NetworkMonitor::class.java.name + "$") }
        val told = ArrayList<ConnectivityState>()
        NetworkMonitor.addDelegate(object : ConnectivityListener2 {
            override fun onConnectivityStateChanged(connectivityState: ConnectivityState) { told.add(connectivityState) }
        })
        val wifi = ShadowNetwork.newInstance(7)

        monitor.onAvailable(wifi)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(NetworkMonitor.isConnected())

        monitor.onLost(wifi)
        assertFalse(NetworkMonitor.isConnected())
        assertEquals(listOf(ConnectivityState.connected, ConnectivityState.disconnected), told)
    }
}
