package com.calbeza.geolocationmodule

import android.Manifest
import android.provider.Settings
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SilentLogger
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The startup gate's geofence check: location must be on and allowed, and the fix inside a configured box. */
@RunWith(RobolectricTestRunner::class)
class GeofenceCheckTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        GlobalState.logger = SilentLogger
        Settings.Secure.putInt(context.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
    }

    @Test
    fun locationCountsAsOnOnlyWithBothPermissionsAndTheSettingOn() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Only coarse location allowed: a user who refused precise location
        assertFalse(GeolocationService.instance.isLocationEnabled(context))

        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertTrue(GeolocationService.instance.isLocationEnabled(context))

        Settings.Secure.putInt(context.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)
        assertFalse(GeolocationService.instance.isLocationEnabled(context))
    }

    @Test
    fun withoutAFixOrAConfiguredBoxTheCheckFails() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        // No location yet, and this app configures no geofence box: the gate treats the user as outside
        assertFalse(GeolocationService.instance.checkGeofence(context))
    }
}
