package com.calbeza.sportsbook

import com.calbeza.quickdepositmodule.QuickDepositView2
import com.calbeza.tabbarmodule.HomeTabBarItem
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.startMainActivity

/** The app's component: App and the views it injects share one deposit repository (balance and deposit state). */
@RunWith(RobolectricTestRunner::class)
class ComponentTest {

    @Test
    fun viewsGetTheAppsDepositRepository() {
        val app = RuntimeEnvironment.getApplication() as App
        val activity = startMainActivity().get()

        assertSame(app.depositInformationRepository, QuickDepositView2(activity).repository)
        assertSame(app.depositInformationRepository, HomeTabBarItem(activity).repository)
    }
}
