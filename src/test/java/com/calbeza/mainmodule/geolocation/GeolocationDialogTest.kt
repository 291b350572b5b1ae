package com.calbeza.mainmodule.geolocation

import android.app.Activity
import android.view.ViewGroup
import app.modal.ModalDialog
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SilentLogger
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.TouchableView
import android.os.Looper
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testsupport.idleMainUntil

/** The geo-compliance outcome: a location outside the allowed area shows its dialog, once, and reports the result. */
@RunWith(RobolectricTestRunner::class)
class GeolocationDialogTest {

    /** The popup layer, as the main screen attaches it. */
    private fun attachPopupLayer() {
        GlobalState.logger = SilentLogger
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = object : TouchableView(activity) { override var touchesBegan: () -> Unit = {} }
        activity.addContentView(root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        PopupManager.attachRoot(root)
    }

    @Test
    fun outOfBoundaryShowsItsDialogOnceAndReportsTheResult() {
        attachPopupLayer()
        val geolocation = GeolocationManager()
        val results = ArrayList<Int>()
        geolocation.setCompletionCallback { results.add(it) }

        // as the geo-compliance service reports it
        geolocation.onOutOfBoundary()
        idleMainUntil { PopupManager.getTopPopup() != null }
        val dialog = PopupManager.getTopPopup()
        assertTrue(dialog is ModalDialog)
        assertEquals(listOf(1), results)
        assertEquals(1, geolocation.result)

        // a second report shows no second dialog
        geolocation.onOutOfBoundary()
        assertSame(dialog, PopupManager.getTopPopup())
    }

    @Test
    fun aLoggedInSessionOnAnEmulatorIsReportedAsTamperingAndAPhoneIsNot() {
        attachPopupLayer()
        GlobalState.user.setLoggedIn(true)
        val results = ArrayList<Int>()

        // a phone: the service starts, no dialog and no result yet
        val shown = PopupManager.getTopPopup()
        val phone = GeolocationManager()
        phone.setCompletionCallback { results.add(it) }
        phone.onUserStatusChanged()
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(shown, PopupManager.getTopPopup())
        assertEquals(emptyList<Int>(), results)

        // an emulator's build: the device check fails, the tampering dialog shows and the result is 1
        ShadowBuild.setFingerprint("generic/sdk/generic:15/test-keys")
        val emulator = GeolocationManager()
        emulator.setCompletionCallback { results.add(it) }
        emulator.onUserStatusChanged()
        idleMainUntil { PopupManager.getTopPopup() !== shown }
        assertTrue(PopupManager.getTopPopup() is ModalDialog)
        assertEquals(listOf(1), results)
    }
}
