/*
 * Header text label that sizes itself to its text, or spans its parent's width minus an inset. A
 * tap registers a UiState observer whose callback requests portrait in landscape and then
 * navigates. It uses LINK_URL when present, otherwise a URL built from the base URL, LINK_HOST and
 * LINK_PATH. In landscape, navigation waits after(1f).
 */
package com.calbeza.headermodule.regulatoryheader

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.StemLabel
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.util.ModuleId
import com.calbeza.sportsbook.MainActivity
import app.theme.ThemePresets

class RegulatoryTextLabel(context: Context) : StemLabel(context) {

    override fun onFirstAttach() {
        moduleName = ModuleId.HeaderModule
        autosizeToTextHeight = true
        textFormat = TextStyle(FontCache.Default(10f), ThemePresets.PresetDeepNavy1, Gravity.natural)
        // Only the exact string "1" selects full width; any other value or a missing key autosizes
        // to the text width.
        if(stem?.stemData?.getString(ComponentRegistry.FULL_WIDTH) == "1"){
            // Without a superview the width starts from 0.
            val parentWidth = superview?.width ?: 0f
            // A non-numeric or missing WIDTH_INSET counts as 0. Parent 360 with inset 32 gives
            // width 328.
            val inset = stem?.stemData?.getString(ComponentRegistry.WIDTH_INSET)?.toFloatOrNull() ?: 0f
            width = parentWidth - inset
        }else {
            autosizeToTextWidth = true
        }
        tapHandler = {
            UiState.registerObserver { size -> onSizeChanged(size) }
        }
        super.onFirstAttach()
    }

    private fun onSizeChanged(size: ViewportMetrics) {
        // In landscape a tap requests portrait, and navigation then waits after(1f).
        if(size.width > size.height)
            MainActivity.lockPortrait()

        navigateToLink(size)
    }

    private fun navigateToLink(size: ViewportMetrics) {
        val stemData = stem?.stemData ?: return
        val linkUrl = stemData.getString(ComponentRegistry.LINK_URL)
        if(linkUrl != null){
            if(size.width > size.height)
                after(1f) {
                    openUrl(linkUrl)
                }
            else
                AppNavigationManager.navigateTo(linkUrl)
        }else{
            // If either LINK_HOST or LINK_PATH is missing, nothing is opened.
            val linkHost = stemData.getString(ComponentRegistry.LINK_HOST) ?: return
            val linkPath = stemData.getString(ComponentRegistry.LINK_PATH) ?: return

            if(size.width > size.height)
                after(1f) {
                    // The URL is built only when the delay ends, so it uses the base URL current
                    // at that moment.
                    openUrlWithHost(linkHost, linkPath)
                }
            else
                openUrlWithHost(linkHost, linkPath)
        }
    }

    private fun openUrl(url: String){
        AppNavigationManager.navigateTo(url)
    }

    private fun openUrlWithHost(linkHost: String, linkPath: String){
        // Every www in the base URL becomes linkHost, and linkPath is appended directly.
        val url = "${GlobalState.getBaseUrl().replace("www", linkHost)}${linkPath}"

        AppNavigationManager.navigateTo(url)
    }
}
