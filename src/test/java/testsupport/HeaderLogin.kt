package testsupport

import android.os.SystemClock
import android.view.MotionEvent
import app.dispatch.LoginView
import app.dispatch.SpinnerView
import app.dispatch.ValidatedTextField
import app.modal.ModalDialog
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.Tap
import com.calbeza.headermodule.HeaderView2
import com.calbeza.headermodule.LoginButton
import com.calbeza.mainmodule.HomeCard
import com.calbeza.mainmodule.MainModule
import org.robolectric.Shadows.shadowOf

/**
 * Logs [user] in through the home header's Log in form of the started program [main], as a user does, until the home
 * page that the program reloads after the login has loaded again: its web view reports the load's start and end (as
 * a device's does; Robolectric's reports none), and the page runs its script.
 */
fun logInThroughTheHeader(main: MainModule, user: String, password: String) {
    val home = findInTree<HomeCard>(main)!!
    val page = shadowOf(home.webView.webview)
    val reloads = page.reloadInvocations
    tap(findInTree<LoginButton>(findInTree<HeaderView2>(home)!!)!!)
    val form = { PopupManager.getActiveQueueItem()?.popupComponent as? LoginView }
    // a notice the start may put over it (the geo-compliance dialog) is closed as a user does
    idleMainUntil { (PopupManager.getActiveQueueItem()?.popupComponent as? ModalDialog)?.dismiss(); form()?.subviews?.any { it is SpinnerView } == true }
    val fields = form()!!.subviews.filterIsInstance<ValidatedTextField>()
    fields[0].inputField.textField.setText(user)
    fields[1].inputField.textField.setText(password)
    tap(form()!!.subviews.filterIsInstance<SpinnerView>().single())
    idleMainUntil { GlobalState.user.isLoggedIn && page.reloadInvocations > reloads }
    // The form stays open after a good login (issue 36: its handler is replaced while it is open): taken away here
    form()?.let { PopupManager.removePopup(it) }
    home.webView.webviewClient!!.onPageStarted(home.webView.webview, home.webView.url, null)
    home.webView.webviewClient!!.onPageFinished(home.webView.webview, home.webView.url)
    runSitePageScript(home)
}

private fun tap(view: ComponentView) {
    val now = SystemClock.uptimeMillis()
    view.tapHandler!!.invoke(Tap(Point2(1f, 1f), MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0)))
}
