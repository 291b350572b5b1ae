/*
 * Shows a login prompt and button in a scroll view sized to the viewport minus a 162-unit header,
 * and passes button taps up to a navigation delegate. On first attach it builds the chain
 * scroller, scrollWrapper, scrollContent, then prompt and button. It also makes itself the
 * button's delegate and registers resizeScroller as a viewport observer owned by this view.
 * onLayoutPass unregisters that owner once the superclass pass has run.
 */
package com.calbeza.mainmodule.tabs.mybets

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.atozmenumodule.RectApplier
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ValidatedScrollView
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.ModuleId

/**
 * Login prompt view for My Bets.
 * Manages its own scroll view, and forwards login-tap events to a [MyBetsNavigationListener].
 */
class MyBetsLoginView(
    context: Context,
) : MyBetsViewBase(context),
    LoginTapListener {

    override var delegate: MyBetsNavigationListener? = null

    /**
     * The scroll view is created on first access of scroller.
     */
    private val scrollerLazy = lazy { createScroller(context) }
    private val scroller by scrollerLazy

    private val promptText: AttributedTextField = AttributedTextField(context)

    private val loginButton: MyBetsLoginButton = MyBetsLoginButton(context)

    private val scrollContent: LayoutView = LayoutView(context)
    private val scrollWrapper = LayoutView(context)

    /**
     * This is the height reserved above the scroll area. It is subtracted from the viewport height
     * for the scroller, the wrapper and the content, and it is also the content's bottom margin.
     */
    private val headerOffset: Int = 162

    override fun onFirstAttach() {
        promptText.textFormat = textFormat
        promptText.subscribe("mybetspleaselogin", ModuleId.MainModule) { it }
        promptText.autosizeToTextHeight = true
        loginButton.delegate = this
        scrollWrapper.layout = verticalStack()
        promptText.setPercentWidth(ScreenMetrics.fullWidthPercent())
        scrollContent.layout = verticalStack(topMargin = 47f, bottomMargin = headerOffset.toFloat())
        scrollContent.setPercentWidth(ScreenMetrics.fullWidthPercent())

        // This runs after scrollContent lays out: it centres the button and ties the content
        // height to the viewport height minus headerOffset.
        scrollContent.postLayout = {
            alignment.centerHorizontally(scrollContent, loginButton)
            UiState.registerObserver { scrollContent.setHeight(it.height - headerOffset) }
        }

        scrollContent.addChild(promptText)
        scrollContent.addChild(loginButton)
        scrollWrapper.addChild(scrollContent)

        UiState.registerObserver(this) { resizeScroller(it) }
        scroller.addChild(scrollWrapper)
        addChild(scroller)
    }

    override fun onLayoutPass() {
        super.onLayoutPass()
        // Unregisters the observer that onFirstAttach registered with this view as owner; the
        // postLayout observer was registered without an owner.
        UiState.unregisterObserver(this)
    }

    override fun onChildrenUpdate() {
        // This sizes scrollContent to the view's own height, unlike postLayout, which uses the
        // viewport height minus headerOffset.
        scrollContent.setHeight(height)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        RectApplier.applyRect(ThemePresets, graphics, rect)
    }

    /**
     * loginButton calls this, with this view as its delegate. If no navigation delegate is set,
     * the tap is dropped.
     */
    override fun onLoginTapped() {
        delegate?.onLoginRequested()
    }

    /**
     * For a 360 by 800 viewport, the content, scroller and wrapper get width 360, and the scroller
     * and wrapper get height 800 - 162 = 638.
     */
    private fun resizeScroller(uiState: ViewportMetrics) {
        scrollContent.setWidth(uiState.width)
        scroller.width = uiState.width
        scrollWrapper.setWidth(uiState.width)
        scroller.height = uiState.height - headerOffset
        scrollWrapper.setHeight(uiState.height - headerOffset)
    }

    private fun createScroller(context: Context): ValidatedScrollView {
        return ValidatedScrollView(context)
    }

    private companion object {
        val textFormat = TextStyle(FontCache.DefaultBold(18f), ThemePresets.PresetCoral0, Gravity.center)
    }

}
