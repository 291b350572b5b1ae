package com.calbeza.footermodule

import android.app.Activity
import android.view.MotionEvent
import android.widget.FrameLayout
import app.routing.CloudflareContentRouter
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.RawServiceLocatorRule
import com.calbeza.gen6.data.RuleRegistry
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.util.UserPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import testsupport.idleMainUntil
import testsupport.pagesNavigatedBy
import testsupport.startStandInServer

/** The native footer, built from the #FN# page data that the stand-in server serves. */
@RunWith(RobolectricTestRunner::class)
class FooterTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = startStandInServer()
        // The footer's endpoint comes from the service-locator rules, as the site config gives them
        GlobalState.messageHandler.listener = (RuleRegistry(
            listOf(RawServiceLocatorRule("/appfooterapi/getdata", "", "FN", "", "0", null)), CloudflareContentRouter.getDefault()))
    }

    @After
    fun stop() = server.stop()

    private fun shownFooter(): FooterView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Preferences are set up from the activity before the footer is made, so they are ready
        // when it is built.
        UserPreferences.initPreferences(activity)
        val root = FrameLayout(activity)
        activity.setContentView(root)
        val footer = FooterView(activity)
        root.addView(footer)
        // Returns only after the footer has at least one subview, so the checks see its built
        // sections.
        idleMainUntil { footer.subviews.isNotEmpty() }
        return footer
    }

    /**
     * The cast and !! make any subview that is not bound to a stem fail the test.
     */
    private fun ComponentView.ids() = subviews.map { ((it as StemObserver).stem!!).stemData.getString(ComponentRegistry.id) }

    @Test
    fun footerShowsTheSectionsAndLinksOfThePageData() {
        GlobalState.user.setLoggedIn(false)
        val footer = shownFooter()

        assertEquals(listOf("fn-help", "fn-legal"), footer.ids())
        // "My Account" (LO=1) is for logged-in users only
        assertEquals(listOf("fn-help-title"), (footer.subviews[0] as ComponentView).ids())
        assertEquals(listOf("fn-legal-copy"), (footer.subviews[1] as ComponentView).ids())
    }

    @Test
    fun loggedInUsersAlsoGetTheirAccountLink() {
        GlobalState.user.setLoggedIn(true)
        val footer = shownFooter()

        assertEquals(listOf("fn-help-title", "fn-help-account"), (footer.subviews[0] as ComponentView).ids())
    }

    @Test
    fun accountLinkTapNavigatesToItsMembersPageOnTheSiteSubdomain() {
        GlobalState.user.setLoggedIn(true)
        // This is the second item of the help section, which is the account link when the user is
        // logged in.
        val link = (shownFooter().subviews[0] as ComponentView).subviews[1] as FooterView.FooterTitle
        // A synthetic ACTION_UP at (1,1) serves as the tap; pagesNavigatedBy collects the pages
        // that the tap opened.
        val pages = pagesNavigatedBy { link.tapHandler!!(Tap(Point2(1f, 1f), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))) }

        // Rs=members for "www" of the site address (the stand-in's has none), then Pc: a /members/ page, the members web card's route
        assertEquals(listOf("${server.baseUrl()}/members/myaccount/"), pages)
    }
}
