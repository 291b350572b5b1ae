package com.calbeza.mainmodule

import android.view.View
import android.view.ViewGroup
import com.calbeza.sportsbook.MainActivity
import com.calbeza.tabbarmodule.TabBarModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testsupport.idleMainUntil

/** The program starts against the stand-in server and shows the main screen: its home tab and its tab bar. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest : TabTest() {

    private fun <T : View> find(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
        return null
    }

    @Test
    fun theMainScreenShowsTheHomeTabAndTheTabBar() {
        val root = Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView

        idleMainUntil {
            val main = find(root, MainModule::class.java)
            main != null && find(main, HomeCard::class.java) != null && find(main, TabBarModule::class.java) != null
        }

        val main = find(root, MainModule::class.java)
        assertNotNull("the main module is on screen", main)
        val home = find(main!!, HomeCard::class.java)
        assertNotNull("the home tab is on screen", home)
        assertEquals("the home tab is shown", View.VISIBLE, home!!.visibility)
        assertNotNull("the tab bar is on screen", find(main, TabBarModule::class.java))
    }
}
