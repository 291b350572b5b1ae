/*
 * Each test attaches a fresh TouchableView root to PopupManager, adds popups, takes them off by
 * dismiss() or removePopup, and idles the main looper for a second so that queued transitions have
 * run before it checks which popup is active and where it is parented. PopupManager is reached
 * statically, so its queue carries over from one test to the next. The later two tests therefore
 * first remove any item an earlier test left active, and end by removing their own popups.
 */
package com.calbeza.gen6.ui

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Popups shown on and taken off the popup layer through PopupManager. */
@RunWith(RobolectricTestRunner::class)
class PopupManagerTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * A plain ComponentView that also implements AnimatedVisibility; being nested rather than
     * inner, it cannot read the test's context field and takes the application itself.
     */
    private class Popup : ComponentView(RuntimeEnvironment.getApplication()), AnimatedVisibility

    @Test
    fun aPopupAddedAfterARemovedOneIsShown() {
        // An anonymous TouchableView whose touchesBegan is a no-op lambda, serving only as the
        // parent that popups are added to.
        val root = object : TouchableView(context) { override var touchesBegan: () -> Unit = {} }
        PopupManager.attachRoot(root)
        val first = Popup()
        PopupManager.addPopup(first)
        // The first popup leaves through its own dismiss() rather than removePopup, and the
        // one-second idle lets that exit finish before the second popup arrives.
        first.dismiss()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val second = Popup()
        PopupManager.addPopup(second)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertSame(second, PopupManager.getTopPopup())
        // Exactly one child shows that the dismissed popup was detached from the root, not just
        // hidden.
        assertEquals(listOf(second), root.children)
        assertSame(root, second.parent)
    }

    @Test
    fun aPopupShownInsideAnotherGivesItBackOnLeavingAndADarkwashPopupThenTakesItsPlace() {
        val root = object : TouchableView(context) { override var touchesBegan: () -> Unit = {} }
        PopupManager.attachRoot(root)
        PopupManager.getActiveQueueItem()?.let { PopupManager.removePopup(it.popupComponent, 0f) }
        // a popup shown inside the one on screen (a members menu's option list), then taken off
        val menu = Popup()
        PopupManager.addPopup(menu)
        val inside = Popup()
        // URGENT with sentRoot = menu puts the inner popup inside the menu rather than behind it,
        // so removing it must hand the active slot straight back to the menu.
        PopupManager.addPopup(inside, priority = Priority.URGENT, sentRoot = menu)
        PopupManager.removePopup(inside, 0f)
        assertSame(menu, PopupManager.getActiveQueueItem()!!.popupComponent)

        // a darkwash popup of a higher priority takes the menu's place (it went round for ever, the menu restored each time)
        val dialog = Popup()
        PopupManager.addPopupWithDarkwash(dialog)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertSame(dialog, PopupManager.getActiveQueueItem()!!.popupComponent)
        // and leaving gives the menu back
        PopupManager.removePopup(dialog, 0f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertSame(menu, PopupManager.getActiveQueueItem()!!.popupComponent)
        PopupManager.removePopup(menu, 0f)
    }

    @Test
    fun aPopupWaitingBehindAnotherIsShownOnTheRootWithoutADarkwash() {
        val root = object : TouchableView(context) { override var touchesBegan: () -> Unit = {} }
        PopupManager.attachRoot(root)
        PopupManager.getActiveQueueItem()?.let { PopupManager.removePopup(it.popupComponent, 0f) }
        val first = Popup()
        PopupManager.addPopup(first)
        // shown once the first one leaves
        val second = Popup()
        PopupManager.addPopup(second)
        // The first popup is removed before any idle, so the second, still queued, is promoted in
        // its place.
        PopupManager.removePopup(first, 0f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertSame(second, PopupManager.getActiveQueueItem()!!.popupComponent)
        assertSame(root, second.parent)
        PopupManager.removePopup(second, 0f)
    }
}
