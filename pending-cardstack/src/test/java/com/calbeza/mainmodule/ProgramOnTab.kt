package com.calbeza.mainmodule

import android.view.View
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.sportsbook.MainActivity
import org.robolectric.Robolectric
import testsupport.findInTree
import testsupport.idleMainUntil
import testsupport.startStandInServer

/**
 * Starts the program against the stand-in server, opens [tab] as a tap on the tab bar does, and runs
 * [test] with the window's view tree; the server stops afterwards.
 */
fun withProgramOnTab(tab: NavigationTab, test: (root: View) -> Unit) {
    val server = startStandInServer()
    try {
        val root = Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView
        idleMainUntil { GlobalState.store.port != null }
        findInTree<MainModule>(root)!!.onTabChangedFromBack(tab, false)
        test(root)
    } finally {
        server.stop()
    }
}
