package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.applicationpreferences.BalancePreferences
import com.calbeza.applicationpreferences.PreferencesVisibilityListener
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.data.User
import com.calbeza.gen6.data.UserPropertyListener
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.QuartEasing
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ScrollLayoutView
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.StemContainerView
import com.calbeza.gen6.ui.ValidatedScrollView
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterCallback
import kotlin.reflect.full.primaryConstructor
import logging.LogLevel
import app.theme.ThemePresets

class MembersMenuView3(context: Context, var delegate: MembersMenuListener3) : LayoutView(context), MembersMenuDelegate, MembersMenuListener2, UserPropertyListener, PreferencesVisibilityListener {

    var content: StemContainerView? = null

    var headerOffset: Float = 0.toFloat()
    var scrollContainer = LayoutView(context)
    var verticalScroll: ValidatedScrollView = ValidatedScrollView(context)

    private val tabBar = ScrollLayoutView(context)
    private var tabViews: MutableMap<String, StemContainerView> = LinkedHashMap()
    private var header: MembersMenuBar? = null
    private val footer = ComponentView(context)
    private var footerInLayout = false

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()

        // This runs on every child update, so the footer is reset to 77 high and hidden each time,
        // and its layout inclusion follows the balance visibility.
        tabBar.height = 50.0.toFloat()

        footer.height = 77.0.toFloat()
        footer.includeInLayout = footerInLayout
        // The footer is never drawn, so including it in layout only reserves its height below the
        // scroll view.
        footer.visible = false
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetWhite25)
    }

    override fun onFirstAttach() {
        GlobalState.user().addDelegate(this)
        BalancePreferences.addDelegate(this)
        layout = withAfterCallback(verticalStack()) { UiState.registerObserver(updater = ::onLayoutChanged) }
        tabBar.percentWidth = ScreenMetrics.fullWidth()
        addChild(tabBar)
        verticalScroll.percentWidth = ScreenMetrics.fullWidth()
        addChild(verticalScroll)

        scrollContainer.layout = verticalStack()
        scrollContainer.percentWidth = ScreenMetrics.fullWidth()
        verticalScroll.addChild(scrollContainer)

        footer.percentWidth = ScreenMetrics.fullWidth()
        addChild(footer)
    }

    override fun onVisibilityChanged(isShowing: Boolean) {
        // When the balance shows, the footer fades out after 0.2s and then drops out of layout. When
        // it hides, the footer space comes back straight away.
        if (isShowing) after(0.2.toFloat()) { createTween({ footer.alpha = it }, { footer.alpha }, { 0f }, 0.2f).onComplete(::hideFooter) }
        else {
            footerInLayout = true
            footer.includeInLayout = true
            requestLayoutIfNeeded()
        }
    }

    private fun hideFooter() {
        footerInLayout = false
        footer.includeInLayout = false
        requestLayoutIfNeeded()
    }

    override fun onDataCleared() {
        delegate.onRefresh()
    }

    fun present() {
        createTween({ alpha = it }, { 0f }, { 1f }, 0.2f)
    }

    private fun onLayoutChanged(it: ViewportMetrics) {
        // Worked example: available 800, tab bar 50, y 0, headerOffset 0, the popup root at 20 (under the header) gives a
        // scroll height of 730: the menu fills the screen below the header. It is recomputed after every layout pass.
        verticalScroll.height = it.availableHeight() - tabBar.height - y - headerOffset - PopupManager.getRootY()

        header?.superviewWidth = width
        header?.validate()
    }

    fun showHeader(topic: String) {
        // A header that already has a stem is kept, and later topics are ignored.
        if (header?.stem != null) return
        header?.removeFromParent()
        val newHeader = MembersMenuBar(context, this)
        newHeader.stem = GlobalState.store.findStem(topic)
        // Index 0 puts the header ahead of any other tab bar content.
        tabBar.insertChild(newHeader, 0)
        newHeader.superviewWidth = width
        newHeader.validate()
        header = newHeader
    }

    /**
     * Shows the content view for the selected tab item.
     */
    override fun onItemSelected(item: TopicStem) {
        val attributes = item.stemData
        // The style attribute decides which tab view is shown
        val TS = attributes.get(ComponentRegistry.style())
        if (TS == null) {
            GlobalState.logger().log("No SY code for the TabMenu to render views from", LogLevel.ERROR,
                    mapOf("Data" to item.stemData.toString()))
            return
        }

        // The previous tab view leaves the screen but stays cached in tabViews.
        content?.removeFromParent()
        //If we have selected the tab before it will be in our tab views
        val tabView = tabViews[TS]
        if (tabView != null) {
            // A cached view starts transparent and fades in over 0.2s. A newly built view shows at
            // full alpha at once.
            selectTab(tabView, 0F)

            // Fade the cached tab back in
            createTween({ tabView.alpha = it }, { 0.0F }, { 1.0F }, 0.2F, QuartEasing.easeInOutFunction)
        } else {
            // The view class is looked up by style and built with only a context. An unknown style
            // or missing primary constructor gives null.
            val view = viewClasses[TS]?.primaryConstructor?.call(context) as StemContainerView?
            if (view == null) {
                GlobalState.logger().log("Tab View not found", LogLevel.ERROR,
                        mapOf("Style" to (item.stemData.get(ComponentRegistry.style()) ?: "No style found in the SY code lookup")))
                return
            }
            view.percentWidth = ScreenMetrics.fullWidth()
            view.stem = item
            (view as? OffersStemView)?.delegate = this

            selectTab(view, 1F)

            // Views are cached per style, so items sharing a style share one view.
            tabViews[TS] = view
        }
    }

    private fun selectTab(tabView: StemContainerView, alpha: Float) {
        tabView.alpha = alpha
        content = tabView
        scrollContainer.addChild(tabView)
        // Every tab switch scrolls back to the top.
        verticalScroll.scrollTo(0, 0)
        scrollContainer.onInvalidated()
    }

    /** The offers were asked again (new stems): the cached offers view is dropped, and built again at once when it is open. */
    fun reloadOffers() {
        val (style, view) = tabViews.entries.firstOrNull { it.value is OffersStemView } ?: return
        tabViews.remove(style)
        if (content == view) header?.stem?.getChildren()?.firstOrNull { it.stemData.get(ComponentRegistry.style()) == style }?.let(::onItemSelected)
    }

    fun refreshOnUpdate() {
        // The refresh is deferred until the pending data update has run.
        GlobalState.validator.postCallback(this::refreshAfterLoad)
    }

    private fun refreshAfterLoad() {
        onInvalidated()
        header?.refreshContent()
    }

    override fun onUserChanged(user: User, newValue: Boolean) {
        // All cached views and the header drop their stems, so the next selection builds fresh
        // views.
        if (newValue == false) {
            for (tabViewCollection in tabViews) {
                tabViewCollection.value.recursiveDetachStem()
            }
            tabViews = LinkedHashMap()
            header?.recursiveDetachStem()
            content?.recursiveDetachStem()
            content?.removeFromParent()
            content = null
        }
    }

    override fun onDataLoaded() {
        delegate.onDismiss()
    }

    override fun onNewValue(user: User, newValue: String) {
        OffersManager.refresh()
    }
}
