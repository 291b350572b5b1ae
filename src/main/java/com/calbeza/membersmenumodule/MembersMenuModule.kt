package com.calbeza.membersmenumodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.verticalStack
import java.lang.ref.WeakReference

/**
 * The members menu as the header opens it: a popup holding the tabbed menu ([MembersMenuView3])
 * built from the #MEMENTOP# page data. The delegate slides it in and out; menu items close it
 * through [MembersMenuRegistry].
 */
class MembersMenuModule(context: Context) : LayoutView(context), AnimatedVisibility, MembersMenuListener3, MembersMenuHost {

    var delegate: MembersMenuModuleDelegate? = null

    val menu = MembersMenuView3(context, this)

    override fun onFirstAttach() {
        layout = verticalStack()
        menu.percentWidth = ScreenMetrics.fullWidth
        addChild(menu)
    }

    /**
     * Asks for the member's offers (#OFFERS#), then for the menu's page data (its offers tab reads the offers from the store
     * as the tab bar is built); the tab bar is built from its stem once it is in the store. At each opening: a logout drops
     * the offers and the tab bar's stem, and the next member's are asked for when the menu is opened again.
     */
    private fun load() {
        GlobalState.messageHandler.subscribe(MembersMenuTopic.OFFERSTOPIC.topicValue) {
            GlobalState.messageHandler.subscribe(MembersMenuTopic.TOPIC.topicValue) { topic -> menu.showHeader(topic) }
        }
    }

    /** The menu is on screen: items close it through this module from now on. */
    fun didShow() {
        current = WeakReference(this)
        MembersMenuRegistry.registry = this
        membersMenuHost = this
        load()
        menu.present()
    }

    /** The menu is about to leave: views that keep popups of their own close them. */
    fun willHide() {
        fun tellClosed(view: ComponentView) {
            (view as? MembersMenuListener)?.onMenuClosed()
            view.subviews.forEach { (it as? ComponentView)?.let(::tellClosed) }
        }
        tellClosed(menu)
    }

    /** Back to the top of the list, so the next opening starts there. */
    fun collapse() {
        menu.verticalScroll.scrollTo(0, 0)
    }

    override fun onDismiss() = closeMenu()

    override fun onRefresh() = menu.refreshOnUpdate()

    override fun openMenu() = didShow()

    override fun closeMenu() {
        delegate?.closeMenu()
    }

    override fun resetMenu() {
        delegate?.resetMenu()
    }

    companion object {
        private var current: WeakReference<MembersMenuModule>? = null

        /** The open menu, which popups raised from its items are put over; null when none was shown. */
        fun popupContainer(): ComponentView? = current?.get()

        val defaultTextFormat: TextStyle by lazy { TextStyle(FontCache.DefaultBold(10f), ThemePresets.PresetWhite25, Gravity.center) }
    }
}
