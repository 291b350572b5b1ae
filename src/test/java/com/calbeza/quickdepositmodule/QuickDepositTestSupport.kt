package com.calbeza.quickdepositmodule

import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.util.UserPreferences
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer
import testsupport.logInAtStandInServer
import java.net.URL
import android.app.Activity
import android.os.Looper
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.Priority
import com.calbeza.gen6.ui.UiState
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Logs the stand-in server's demo user in through the members login, which sets the session cookie later requests carry. */
fun logInDemo(server: StubServer) {
    val context = RuntimeEnvironment.getApplication()
    UserPreferences.initPreferences(context)
    CookieStoreManager.getInstance().init(context)
    CookieStoreManager.getInstance().setActiveUrl(URL(server.baseUrl()))
    logInAtStandInServer(server)
}

/** Shows the view [make] builds as an urgent popup over an activity's root, as the deposit form opens its pages. */
fun <T : AnimatedVisibility> showAsPopup(make: (Activity) -> T): T {
    UiState.setScalingMetrics(1080, 1920, 0f, 0f, 0f, 0f)
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val root = ComponentView(activity)
    activity.setContentView(root)
    val view = make(activity)
    PopupManager.addPopup(view, 0f, Priority.URGENT, root)
    shadowOf(Looper.getMainLooper()).idle()
    return view
}

/** Lets the main thread run the messages a page posted (they pass through two posts). */
fun runPosted() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }
