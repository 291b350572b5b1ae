/*
 * Builds a full-screen form shell with a fixed header above a scrollable content panel. Incoming
 * form fields are placed by addChild. The first two children, the header and the panel, attach
 * directly, as do stems of type "1", and every other field goes into the scroll container.
 * Viewport changes from UiState resize the shell and panel. runDeferredLayout adds an observer
 * that tweens the panel's horizontal offset to the current OpenAccountView2 page. The scroll
 * container's layout callback then resizes the panel to its content height.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import android.view.ViewGroup
import com.calbeza.formlib.ConditionalFormField
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.SubviewHost
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ValidatedScrollView
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.tween
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterCallback
import com.calbeza.gen6.validation.NestLeveler

class OpenAccountContainer(context: Context) : ConditionalFormField(context) {

    /**
     * Starts at 0, so a first width of 0 does not reach the panel.
     */
    private var cachedWidth: Float = 0f

    private val contentPanel = ValidatedScrollView(context)
    val scrollContainer = ScrollOffsetView(context)
    private val headerView = OpenAccountHeader(context)

    /**
     * Places the panel just below the header. For example, a height of 800 with insetTop 24 and a
     * 50-high header gives panel y 50 and height 726.
     */
    private fun onSizeChanged(h: ViewportMetrics) {
        layout = verticalStack(topMargin = h.insetTop)
        width = h.width
        height = h.height
        contentPanel.setY(headerView.height)
        contentPanel.height = height - contentPanel.y - h.insetTop
    }

    // Scrolls the content horizontally to the current page
    private fun onAnimateContentOffset(h: ViewportMetrics) {
        // For example, with pageIndex 2 and a viewport width of 360, the offset moves from its
        // current x to 720.
        tween(
            ::onContentOffsetChanged,
            contentPanel.contentOffset.x,
            OpenAccountView2.pageIndex * h.width,
            0.3f,
            Easing.easeInFunction
        )
    }

    private fun onContentOffsetChanged(w: Float) {
        contentPanel.contentOffset.x = w
    }

    /**
     * Mirrors every real width change onto the content panel so that its pages keep the
     * container's width.
     */
    override var width: Float
        get() {
            return super.width
        }
        set(value) {
            if (cachedWidth != value) {
                cachedWidth = value
                super.width = value
                contentPanel.width = value
            }
        }

    /**
     * The header must be added before the panel, because addChild sends only the first two
     * children to this view directly.
     */
    override fun onFirstAttach() {
        addChild(headerView)

        UiState.registerObserver(this) { onSizeChanged(it) }
        contentPanel.percentWidth = ScreenMetrics.fullPercent()
        addChild(contentPanel)

        scrollContainer.percentWidth = ScreenMetrics.fullPercent()
        // After each stack layout, the panel height is set to the scroll container's height, which
        // replaces the height computed in onSizeChanged.
        scrollContainer.layout = verticalStack(verticalMargin = 5f, bottomMargin = -5f).withAfterCallback {
                fitContentToScroll()
            }
        contentPanel.addChild(scrollContainer)
    }

    override fun <T> addChild(child: T) where T : ViewGroup, T : NestLeveler, T : LayoutNode, T : SubviewHost {
        when {
            // Header and content panel
            subviews.size < 2 -> {
                super.addChild(child)
            }
            child is StemObserver && child.stem?.stemData
                ?.getString(ComponentRegistry.stemTypeKey) == "1" -> {
                super.addChild(child)
            }
            else -> {
                scrollContainer.addChild(child)
            }
        }
    }

    /**
     * Registers an observer without an owner. Each later viewport update then animates the panel
     * toward the current page.
     */
    fun runDeferredLayout() {
        UiState.registerObserver { onAnimateContentOffset(it) }
    }

    private fun fitContentToScroll() {
        contentPanel.height = scrollContainer.height
    }

    /**
     * Moving the container vertically triggers a re-layout of the scrolled fields.
     */
    override fun setY(value: Float) {
        super.setY(value)
        scrollContainer.requestChildUpdate()
    }

    /**
     * A full-width, 50-high bar with a centred logo and a right-aligned cross button. The cross
     * button stays out of layout and is positioned by hand in onChildrenUpdate.
     */
    class OpenAccountHeader(context: Context) : ComponentView(context) {

        private val logoImage = BitmapImageView(context)

        /**
         * Created on first access, which happens in onFirstAttach.
         */
        private val crossButton by lazy {
            ClearButton(context)
        }

        override fun onFirstAttach() {
            percentWidth = ScreenMetrics.fullPercent()
            height = 50f
            logoImage.name = "openaccountmodule/logo.png"
            logoImage.setWidth(logoImage.naturalWidth)
            logoImage.height = logoImage.naturalHeight
            logoImage.resize(logoImage.naturalHeight, logoImage.naturalWidth)
            addChild(logoImage)

            // A tap asks the current OpenAccountView2, if there is one, to send its validate
            // callback with cancel set.
            crossButton.setTapHandler { _ ->
                OpenAccountView2.instance?.sendValidateCallback(cancel = true)
            }
            crossButton.setIncludeInLayout(false)
            addChild(crossButton)
        }

        override fun onChildrenUpdate() {
            alignment.centerHorizontally(this, logoImage)
            alignment.centerVertically(this, logoImage)
            // The button is pinned flush to the header's right edge.
            crossButton.setX(width - crossButton.width)
            alignment.centerVertically(this, crossButton)
        }
    }
}
