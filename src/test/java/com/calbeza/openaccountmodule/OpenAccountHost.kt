package com.calbeza.openaccountmodule

import android.app.Activity
import android.widget.FrameLayout
import org.robolectric.Robolectric

/** An activity showing an empty frame, and a fresh open-account screen made the active one. */
internal fun openAccountHost(): Pair<FrameLayout, OpenAccountView2> {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val root = FrameLayout(activity)
    activity.setContentView(root)
    val screen = OpenAccountView2(activity)
    OpenAccountView2.setActiveInstance(screen)
    return root to screen
}
