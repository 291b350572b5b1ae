/*
 * Builds a 50-tall, full-width header with the user's name at the left and a close button at the
 * right. A centered logo is added only when the current tab is HOME at first attach. It registers
 * with UiState so that viewport size changes choose the logo image, and onChildrenUpdate
 * repositions the children from the current size. A close tap asks membersMenuHost to close the
 * menu and does nothing when there is no host.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import app.theme.ThemePresets

class MembersMenuHeaderView(context: Context) : LayoutView(context) {

    private val titleView = AutosizeTextView(context)
    private val logoView = BitmapImageView(context)
    private val closeButton = MembersMenuIconContainer(context)

    override fun onFirstAttach() {
        height = HEADER_HEIGHT
        percentWidth = ScreenMetrics.fullWidth

        titleView.textFormat = headerTextStyle
        titleView.text = GlobalState.user.username
        titleView.autosizeToTextWidth = true
        titleView.height = HEADER_HEIGHT
        addChild(titleView)

        // The observer sets logoView.name even when the logo is not added below.
        UiState.registerObserver(this) { onSizeChanged(it) }

        if (AppNavigationManager.instance.currentTab == NavigationTab.HOME) {
            addChild(logoView)
        }

        closeButton.tapHandler = ::handleCloseTap
        addChild(closeButton)
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        titleView.x = 10f
        // Centers the logo, so a width of 320 and a logo width of 100 give x 110.
        logoView.x = (width - logoView.width) / 2
        logoView.y = (height - logoView.height) / 2
        closeButton.x = width - closeButton.width
    }

    // Picks the smaller logo on narrow viewports.
    private fun onSizeChanged(it: ViewportMetrics) {
        // Widths of 375 and up use the large image, so a width of 360 gets the small one.
        val useLargePng = it.width >= 375f
        logoView.name = if (useLargePng) "headermodule/logo_white.png" else "headermodule/logo_white_small.png"
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetRose0)
    }

    private fun handleCloseTap(tap: Tap) {
        membersMenuHost?.closeMenu()
    }

    private companion object {
        const val HEADER_HEIGHT = 50f
        val headerTextStyle by lazy {
            TextStyle(FontCache.Default(14f), ThemePresets.PresetSlateBlue0, Gravity.left)
        }
    }
}
