package com.calbeza.loginmodule

import android.app.KeyguardManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.modal.ModalActionButton
import app.modal.ModalDialog
import com.calbeza.biometricloginmodule.biometrics.BiometricLogin
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.Tap
import com.calbeza.headermodule.CornerMarkerView
import com.calbeza.headermodule.LoggedInView
import com.calbeza.headermodule.LoginButton
import com.calbeza.mainmodule.MainModule
import com.calbeza.membersmenumodule.MembersMenuItem4
import com.calbeza.membersmenumodule.PasscodeToggle
import com.calbeza.applicationpreferences.HintPreferences
import com.calbeza.gen6.util.UserPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import testsupport.LoginOutcome
import testsupport.findInTree
import testsupport.idleMainUntil
import testsupport.installDeviceKeyStore
import testsupport.logInThroughTheHeader
import testsupport.passStartupGate
import testsupport.restartStandInServerWith
import testsupport.startMainActivity
import testsupport.startStandInServer
import testsupport.tap
import testsupport.touch
import java.lang.ref.WeakReference
import java.time.Duration

/**
 * Biometric and passcode login from the program's start (a class of its own, so its own JVM: the started program's frames
 * outlive the test, and the later logins of LoginTest in the same JVM waited for ever on its validation pass).
 */
@RunWith(RobolectricTestRunner::class)
class BiometricLoginTest {

    @get:Rule
    val folder = TemporaryFolder()

    private var server = startStandInServer()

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

        // the program offers biometric login and the user takes it up: a pin is made, kept encrypted on the device and stored at the members host
        fun offer() = (PopupManager.getActiveQueueItem()?.popupComponent as? ModalDialog)?.takeIf { findInTree<BiometricLoginButton>(it) != null }
        idleMainUntil { offer() != null }
        findInTree<ModalActionButton>(offer()!!)!!.tapHandler!!(Tap(Point2(1f, 1f), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0)))
        idleMainUntil { server.received("/moswrapperapi/setpin").isNotEmpty() }
        val pin = Regex("\"pin\":\"(\\d+)\"").find(server.received("/moswrapperapi/setpin")[0])!!.groupValues[1]
        // the members host then names it the login method in the aaat cookie
        idleMainUntil { SessionManager.instance.isBiometricsEnabled }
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

    @Test
    fun aSecondBiometricLoginWhileOneRunsIsDropped() {
        val activity = passStartupGate(startMainActivity().get()).context
        shadowOf(activity.getSystemService(KeyguardManager::class.java)).setIsKeyguardSecure(true)
        val answered = ArrayList<String>()
        BiometricLogin.instance.login(BiometricLogin.BiometricLoginCallback { answered += "first" })
        idleMainUntil { ShadowBiometricPrompt.getCurrentPrompt() != null }
        BiometricLogin.instance.login(BiometricLogin.BiometricLoginCallback { answered += "second" })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idleMainUntil { answered.isNotEmpty() }
        assertEquals(listOf("first"), answered)
    }

    @Test
    fun aPasscodeSetFromTheMembersMenuLogsInAfterLogout() {
        val main = passcodeSetUpFromTheMembersMenu()
        val setup = findInTree<PasscodeSetupView>(main.rootView)!!
        val dialog = PopupManager.getTopPopup() as ModalDialog

        // the passcode typed twice, each time followed by Next
        repeat(2) {
            "2468".forEach { findInTree<EditText>(setup)!!.append(it.toString()) }
            touch(tabs(setup).single { it.javaClass.simpleName == "NextButton" })
        }
        idleMainUntil { !PopupManager.isPopupShown(dialog) && PopupManager.getTopPopup() is ModalDialog }
        val result = PopupManager.getTopPopup() as ModalDialog
        assertNotSame("the set-up dialog has closed for its result", dialog, result)
        touch(findInTree<ModalActionButton>(result)!!)
        idleMainUntil { !PopupManager.isPopupShown(result) }
        assertFalse("the result dialog has closed", PopupManager.isPopupShown(result))
        println("DBG rootY after the result: ${PopupManager.getRootY()}")

        // logged out, the header's Log in asks for the passcode: a wrong one is refused, the chosen one logs in
        SessionManager.instance.logout()
        idleMainUntil { findInTree<LoggedInView>(main) == null && findInTree<LoginButton>(main) != null }
        tap(findInTree<LoginButton>(main)!!)
        idleMainUntil { PopupManager.getTopPopup() is LoginView }
        val passcode = PopupManager.getTopPopup() as LoginView
        val logins = server.received("/loginapi/lp/login").size
        "1357".forEach { findInTree<EditText>(passcode)!!.append(it.toString()) }
        idleMainUntil { server.received("/loginapi/lp/login").size > logins && !SessionManager.instance.getLoginApi()!!.isReady() }
        assertFalse(GlobalState.lazyHandlerTwo.isLoggedIn)
        "2468".forEach { findInTree<EditText>(passcode)!!.append(it.toString()) }
        idleMainUntil { GlobalState.lazyHandlerTwo.isLoggedIn && !PopupManager.isPopupShown(passcode) }
        assertTrue(GlobalState.lazyHandlerTwo.isLoggedIn)
        assertFalse("the passcode popup has closed", PopupManager.isPopupShown(passcode))
        // logged out, so that the next program here starts with no session
        SessionManager.instance.logout()
        idleMainUntil { !GlobalState.lazyHandlerTwo.isLoggedIn }
    }

    @Test
    fun theSetUpDialogStaysWhereItStandsAsItHandsOverToTheFailedSetUpDialog() {
        val setup = findInTree<PasscodeSetupView>(passcodeSetUpFromTheMembersMenu().rootView)!!
        val dialog = PopupManager.getTopPopup() as ModalDialog
        idleMainUntil { dialog.alpha == 1f }
        val top = dialog.globalRect.top
        // two passcodes that differ: the set-up fades out, and the failed set-up dialog comes 0.2 s later, as it goes
        for (passcode in listOf("2468", "1357")) {
            passcode.forEach { findInTree<EditText>(setup)!!.append(it.toString()) }
            touch(tabs(setup).single { it.javaClass.simpleName == "NextButton" })
        }
        // where it stands in each frame until it is gone (it showed 94 px higher in its last, as the next took the root to 0)
        val tops = generateSequence { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); dialog.takeIf { it.parent != null }?.globalRect?.top }.toList()
        assertEquals(listOf(top), tops.distinct())
        assertTrue("the failed set-up dialog shows", PopupManager.getTopPopup().let { it is ModalDialog && it !== dialog })
        SessionManager.instance.logout()
        idleMainUntil { !GlobalState.lazyHandlerTwo.isLoggedIn }
    }

    /** From the program's start, logged in, by finger: the members menu's settings tab, its passcode switch, the header's close; the set-up dialog comes. */
    private fun passcodeSetUpFromTheMembersMenu(): MainModule {
        // the stand-in's settings tab with a passcode row (Ci=7)
        server = restartStandInServerWith(server, folder, "pages/members-menu.txt") { it.replace("MA;ID=balance;", "MA;ID=passcode;Ci=7;LB=Passcode;|\nMA;ID=balance;") }
        // a user who has seen the tour hint, which would otherwise come up in the middle of the set-up
        UserPreferences.getAdditionalPref<HintPreferences>().tourHintEnabled = false
        val main = passStartupGate(startMainActivity().get())
        // the home page reloaded after the login, as a device's web view reports it (until then its snapshot covers the header)
        logInThroughTheHeader(main, "demo", "demo-pass-1")
        idleMainUntil { (findInTree<LoggedInView>(main)?.subviews?.size ?: 0) >= 5 }
        val header = findInTree<LoggedInView>(main)!!.subviews.map { it as ComponentView }

        // by finger: the user icon opens the members menu, whose settings tab holds the passcode switch
        touch(header.single { it.tapHandler != null && it.javaClass == ComponentView::class.java })
        fun settingsTab() = tabs(main.rootView).filterIsInstance<MembersMenuItem4>().firstOrNull { it.stem?.stemData?.getString(ComponentRegistry.ID) == "settings" }
        // the menu slid in under the header
        idleMainUntil { settingsTab() != null && (PopupManager.getTopPopup() as? ComponentView)?.y == 0f }
        touch(settingsTab()!!)
        idleMainUntil { findInTree<PasscodeToggle>(main.rootView)?.switchButton?.tapHandler != null }
        touch(findInTree<PasscodeToggle>(main.rootView)!!.switchButton)
        // the set-up dialog waits behind the members menu (a popup here) until the header's close takes the menu away
        touch(header.single { it is CornerMarkerView })
        idleMainUntil { findInTree<PasscodeSetupView>(main.rootView) != null }
        return main
    }

    private fun tabs(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { tabs(g.getChildAt(it)) } } ?: listOf())
}
