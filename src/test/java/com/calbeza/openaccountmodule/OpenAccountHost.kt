package com.calbeza.openaccountmodule

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import org.robolectric.Robolectric
import testsupport.allInTree

/** An activity showing an empty frame, and a fresh open-account screen made the active one. */
internal fun openAccountHost(): Pair<FrameLayout, OpenAccountView2> {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val root = FrameLayout(activity)
    activity.setContentView(root)
    val screen = OpenAccountView2(activity)
    OpenAccountView2.setActiveInstance(screen)
    return root to screen
}

/** The text inputs under a view, in screen order. */
internal fun inputs(view: View): List<EditText> = allInTree(view)
