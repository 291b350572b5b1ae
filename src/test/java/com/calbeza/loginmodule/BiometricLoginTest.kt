package com.calbeza.loginmodule

import android.app.KeyguardManager
import android.view.MotionEvent
import app.modal.ModalActionButton
import app.modal.ModalDialog
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.Tap
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import testsupport.LoginOutcome
import testsupport.findInTree
import testsupport.idleMainUntil
import testsupport.installDeviceKeyStore
import testsupport.passStartupGate
import testsupport.startMainActivity
import testsupport.startStandInServer
import java.lang.ref.WeakReference

/**
 * Biometric login from the program's start (a class of its own, so its own JVM: the started program's frames outlive
 * the test, and the later logins of LoginTest in the same JVM waited for ever on its validation pass).
 */
@RunWith(RobolectricTestRunner::class)
class BiometricLoginTest {

    private val server = startStandInServer()

    @After
    fun stop() = server.stop()

    @Test
    fun biometricLoginIsOfferedAtLoginAndLogsInWithThePinKeptAtItsSetUp() {
        // the program on screen; the device has a screen lock and its key store
        val activity = startMainActivity().get()
        passStartupGate(activity)
        shadowOf(activity.getSystemService(KeyguardManager::class.java)).setIsKeyguardSecure(true)
        installDeviceKeyStore()

        // a user whose account lists Touch logs in through the program's login controller, as its login form does
        val form = LoginOutcome()
        SessionManager.instance.getLoginApi()!!.apply { delegate = WeakReference(form) }.loginWithCredentials("touch", "touch-pass-1", false)
        idleMainUntil { form.accepted != null && GlobalState.lazyHandlerTwo.isLoggedIn }
        val first = form.accepted!!
        // the members host keeps the device and token in the aaat cookie (am = standard)
        CookieStoreManager.getInstance().setAaatToken("un=touch&at=${first.standardAtTkn}&am=0&di=${first.deviceId}")

        // the program offers biometric login and the user takes it up: a pin is made, kept encrypted on the device and stored at the members host
        fun offer() = (PopupManager.getActiveQueueItem()?.popupComponent as? ModalDialog)?.takeIf { findInTree<BiometricLoginButton>(it) != null }
        idleMainUntil { offer() != null }
        findInTree<ModalActionButton>(offer()!!)!!.tapHandler!!(Tap(Point2(1f, 1f), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0)))
        idleMainUntil { server.received("/moswrapperapi/setpin").isNotEmpty() }
        val pin = Regex("\"pin\":\"(\\d+)\"").find(server.received("/moswrapperapi/setpin")[0])!!.groupValues[1]
        // the members host then names it the login method in the aaat cookie (am = fingerprint)
        CookieStoreManager.getInstance().setAaatToken("un=touch&at=${first.standardAtTkn}&am=5&di=${first.deviceId}")
        SessionManager.instance.logout()
        idleMainUntil { !GlobalState.lazyHandlerTwo.isLoggedIn }

        // a later login asks for the biometric prompt, which the user passes
        SessionManager.instance.login(LoginMode.DEFAULT)
        idleMainUntil { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idleMainUntil { GlobalState.lazyHandlerTwo.isLoggedIn }

        assertTrue(GlobalState.lazyHandlerTwo.isLoggedIn)
        assertTrue(server.received("/loginapi/lp/login").last().startsWith("Pin=$pin&"))
    }
}
