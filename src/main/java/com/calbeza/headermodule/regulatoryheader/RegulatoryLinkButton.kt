/*
 * Adds a rounded, bordered link button to the header, but only when full-page whitelabel is
 * enabled. A tap registers a UiState observer whose callback navigates. It goes to LINK_URL if
 * present; otherwise it builds a URL from LINK_HOST and LINK_PATH. In landscape, navigation waits
 * after(1f).
 */
package com.calbeza.headermodule.regulatoryheader

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemTextView2
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets

class RegulatoryLinkButton(context: Context) : StemTextView2(context) {

    override fun onFirstAttach() {
        // Returning here skips the style, size, tap handler and super.onFirstAttach.
        if(!GlobalState.fullPageWhitelabelEnabled())
            return
        moduleName = ModuleId.HeaderModule
        textFormat = TextStyle(FontCache.Default(10f), ThemePresets.PresetDeepNavy1, Gravity.center)
        height = 21f
        // Text width plus 14 with a floor of 64: text 70 gives 84, text 30 gives 64.
        width = getTextStyle().width.toFloat() + 14
        if(width < 64f)
            width = 64f
        tapHandler = {
            UiState.registerObserver { size -> onSizeChanged(size) }
        }
        super.onFirstAttach()
    }

    private fun onSizeChanged(size: ViewportMetrics) {
        navigateToLink(size)
    }

    private fun navigateToLink(size: ViewportMetrics) {
        // With no stem data the tap does nothing.
        val stemData = stem?.stemData ?: return
        val linkUrl = stemData.getString(ComponentRegistry.LINK_URL)
        if(linkUrl != null){
            // A LINK_URL is only followed if full-page whitelabel is still on when the button is
            // tapped.
            if(!GlobalState.fullPageWhitelabelEnabled())
                return
            // Landscape navigation waits after(1f), and no portrait request is made.
            if(size.width > size.height)
                after(1f) {
                    AppNavigationManager.navigateTo(linkUrl)
                }
            else
                AppNavigationManager.navigateTo(linkUrl)
        }else{
            // If either LINK_HOST or LINK_PATH is missing, nothing is opened.
            val linkHost = stemData.getString(ComponentRegistry.LINK_HOST) ?: return
            val linkPath = stemData.getString(ComponentRegistry.LINK_PATH) ?: return
            // Every occurrence of www in the base URL is replaced by LINK_HOST. LINK_PATH is
            // appended with no separator added.
            val url = "${GlobalState.getBaseUrl().replace("www", linkHost)}${linkPath}"

            if(size.width > size.height)
                after(1f) {
                    openUrl(url)
                }
            else
                AppNavigationManager.navigateTo(url)
        }
    }

    private fun openUrl(url: String) {
        AppNavigationManager.navigateTo(url)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedBorderedRect(rect, ThemePresets.PresetBrown1, ThemePresets.PresetWhite7, 1f, 11f)
    }
}
